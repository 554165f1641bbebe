/*
 * Serializable Gson model of a tracker device: id, name, type, colours, supported functions and
 * localization interval choices.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import pl.fenlalia.androidutils.enums.DeviceType;
import pl.fenlalia.androidutils.enums.TrackerFunction;

public class TrackerDevice implements Serializable {

    @SerializedName("id")
    public long trackerId;

    @SerializedName("name")
    public String deviceName;

    /**
     * Accepts either type or kind from the JSON; likewise functions or capabilities below.
     */
    @SerializedName(value ="type", alternate = "kind")
    public DeviceType deviceType;

    @SerializedName("available_colors")
    public List<String> availableColors = Collections.emptyList();

	@SerializedName(value ="functions", alternate = "capabilities")
    public List<TrackerFunction> functions = Collections.emptyList();

    /**
     * Without the key in the JSON the list stays 5, 15, 45, 60; Arrays.asList makes it fixed-size.
     */
    @SerializedName("localization_intervals")
    public List<Integer> localizationIntervals = Arrays.asList(5, 15, 45, 60);

	public List<TrackerFunction> getFunctions() {
		return functions;
	}
}
