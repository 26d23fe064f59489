/*
 * Defines the string keys used for tracking-event parameters, the analytics scope names an event
 * can target (including All), and the name of the channel configuration file.
 */
package com.nd.union.model;

public interface UnionConstant {
    interface Param {
        String TrackEventScope = "trackEventScope";
        String EventName = "eventName";
        String EventType = "eventType";
        String EventCategory = "category";
        String EventParams = "eventParams";

        String EventCode = "eventCode";
        String EventExtra = "extra";
    }

    interface TrackEventScope {
        String Adjust = "Adjust";
        String NdAnalytics = "NdAnalytics";

        String Firebase = "Firebase";
        String AppsFlyer = "AppsFlyer";
        String All = "All";
    }
    String CHANNEL_CONFIG_FILE = "ChannelConfig.json";
}
