/*
 * Sends tracking actions to the web service: sendAction wraps an ROAAction and an entry ID in an
 * ROAQueryConfiguration, hands it to an ROAQuery and starts it without waiting for or reading any
 * answer. Each ROAAction constant overrides toString to give the value that ROAQueryConfiguration
 * writes into the "action" field of the request.
 */
package de.lanteto.android.net.roa;

import de.lanteto.android.utils.LogWrapper;
import de.lanteto.android.utils.StringUtils;

/**
 * Wrapper class for sending ROA data.
 * 
 */
public class ROAManager {

    /**
     * Constant order matters beyond this enum: ROAQueryConfiguration parcels a constant by its
     * ordinal and restores it with values()[index], so inserting or reordering constants changes
     * which int stands for which action.
     */
    public enum ROAAction {

        ROA_ACTION_DETAIL_INFO {
            @Override
            public String toString() {
                return "trefferDetail";
            }
        },

        ROA_ACTION_DETAIL_MAP {
            @Override
            public String toString() {
                return "showinmap";
            }
        },

        ROA_ACTION_POWER_SUGGESTION_DETAIL_INFO {
            @Override
            public String toString() {
                return "trefferDetailSuggest";
            }
        },

        ROA_ACTION_SAVE {
            @Override
            public String toString() {
                return "save";
            }
        },

        ROA_ACTION_CALL {
            @Override
            public String toString() {
                return "call";
            }
        },

        ROA_ACTION_URL {
            @Override
            public String toString() {
                return "url";
            }
        },

        ROA_ACTION_EMAIL {
            @Override
            public String toString() {
                return "email";
            }
        },

        ROA_ACTION_NAVIGATION {
            @Override
            public String toString() {
                return "routing";
            }
        },

        ROA_ACTION_RATINGS {
            @Override
            public String toString() {
                return "rating";
            }
        },

        ROA_ACTION_ENTRYRATE {
            @Override
            public String toString() {
                return "entryrate";
            }
        },

        ROA_ACTION_GBV {
            @Override
            public String toString() {
                return "GoogleBusinessView_Seite";
            }
        },

        ROA_ACTION_FACEBOOK {
            @Override
            public String toString() {
                return "Facebook_Seite";
            }
        },
        
        ROA_ACTION_GOOGLEPLUS {
            @Override
            public String toString() {
                return "GoogleBusiness_Seite";
            }
        }
    }

    /**
     * Use this method for sending any ROA action and query.
     * 
     * @param action
     *            action the user performed
     * @param entryId
     *            ID from Y3 EntryId, null if not available
     */
    public static void sendAction(ROAAction action, final String entryId) {
        // action must be non-null, since toString is called here for the log line before any
        // check.
        LogWrapper.d("ROAManager", "sendAction: " + action.toString() + " id = " + entryId);
        // A request is sent only when StringUtils.isNullOrEmpty(entryId, true) reports a non-empty
        // ID; a null or empty ID makes the call do nothing beyond the log line.
        if (!StringUtils.isNullOrEmpty(entryId, true)) {

            ROAQueryConfiguration config = new ROAQueryConfiguration(action, entryId);
            ROAQuery roaQuery = new ROAQuery(config);
            roaQuery.start();
        }
    }
}
