/*
 * Holds a fixed-size list of four string keys as a public constant.
 */
package app.base;

import java.util.Arrays;
import java.util.List;

public class DeviceInfoKeys {

    public static final List<String> keys = Arrays.asList(
            "user_msisdn_operator", "sim_card_type", "is_dev", "is_ssp"
    );

}
