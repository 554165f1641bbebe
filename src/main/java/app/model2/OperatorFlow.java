/*
 * Bean carrying an operator, a flow name and AudioRecord items; apply() pushes its settings into
 * the application and into analytics.
 */
package app.model2;

import java.util.ArrayList;

import app.model.AudioRecord;
import app.analytics.AnalyticsHelper;
import pl.fenlalia.androidutils.enums.OperatorEnum;
import pl.fenlalia.gjd.GJDApplication;

public class OperatorFlow extends BaseBean {

    public boolean flag;
    public ArrayList<AudioRecord> items;
    public String label;
    public String flowName;
    public OperatorEnum operator;

    @Override
    public void apply() {
        if (operator != null && !operator.equals(GJDApplication.instance2.getCurrentOperator())) {
            GJDApplication.instance2.setOperator(operator);
        }

        if (flowName != null) {
            AnalyticsHelper.setUserProperty("user_flow", flowName);
        }

        AnalyticsHelper.setAnalyticsEnabled(true);
    }
}
