package app.model;

import java.io.Serializable;

/**
 * The interval bounds and step are primitives and default to zero. currentInterval is boxed and may be null.
 */
public class AutoLocalizationSettings implements Serializable {

    public String endTime;
    public String startTime;
    public int minInterval;
    public int maxInterval;
    public int intervalStep;
    public Integer currentInterval;

}
