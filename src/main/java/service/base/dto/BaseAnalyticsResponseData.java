/*
 * Holds one analytics result read from JSON by Jackson: summary call metrics, lists of chart
 * points and time labels; keys with no matching field are skipped instead of failing the read.
 * Lombok @Data generates the getters, setters, equals, hashCode and toString.
 */
package service.base.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@Data
public class BaseAnalyticsResponseData {

    private double billedAmount,
            asr,
            acd;
    private String acdMMSS;

    /**
     * The JSON key is upper-case "NER", so without this name Jackson would look for "ner".
     */
    @JsonProperty("NER")
    private double ner;

    private double pdd,
            minutes;
    private String minutes_sec,
            totalDurationHHMMSS;

    private int totalCall,
            totalSuccessfulCall,
            totalFailedCall;
    private String operator,
            country, service;

    private List<Double> asrPoints,
            nerPoints;
    private List<Integer> totalCallPoints,
            totalSuccessfulCallPoints;
    private List<Double> totalMinutePoints,
            totalUsagePoints;
    /**
     * Naming the key explicitly keeps "xAxisPoints"; from the Lombok getter getXAxisPoints alone
     * Jackson would derive "xaxisPoints".
     */
    @JsonProperty("xAxisPoints")
    private List<String> xAxisPoints;

    private int hour;
    @JsonProperty("Day")
    private String day;

    @JsonProperty("Month")
    private String month;

    private double durationPercentage,
            amountPercentage;
}
