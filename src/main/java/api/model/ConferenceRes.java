package api.model;

import ecm.model.ConfInfo;

import java.util.List;

/**
 * The conferences returned by the conference info query.
 */
public class ConferenceRes {
    private List<ConfInfo> conferences;

    public List<ConfInfo> getConferences() {
        return conferences;
    }
}
