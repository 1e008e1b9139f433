/*
 * A holder for reporting value types. Its one nested class, UserName, is an immutable set of
 * person id, event id and activation UUID that SentryDataProvider.setUsername accepts.
 */
package com.prirero.android.reporting;

public final class ReportingUtils {

    private ReportingUtils() {}

    /**
     * Who the error reports are about.
     */
    public static class UserName {
        private final String personId;
        private final String eventId;
        private final String activationUuid;

        public UserName(String personId, String eventId, String activationUuid) {
            this.personId = personId;
            this.eventId = eventId;
            this.activationUuid = activationUuid;
        }

        /**
         * All three fields are null, for when no user is known, so every getter then returns null.
         */
        public static UserName none() {
            return new UserName(null, null, null);
        }

        public String getPersonId() {
            return personId;
        }

        public String getEventId() {
            return eventId;
        }

        public String getActivationUuid() {
            return activationUuid;
        }
    }
}
