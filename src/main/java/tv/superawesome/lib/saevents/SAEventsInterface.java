/*
 * Callback that receives whether an event request succeeded and its status number.
 */
package tv.superawesome.lib.saevents;

public interface SAEventsInterface {
    void saDidGetEventResponse(boolean success, int status);
}
