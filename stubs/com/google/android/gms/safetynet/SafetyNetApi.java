package com.google.android.gms.safetynet;

/**
 * Stand-in for Google Play services' SafetyNet (play-services-safetynet): the attestation result type.
 */
public interface SafetyNetApi {

    class AttestationResponse {
        private final String jwsResult;

        public AttestationResponse(String jwsResult) {
            this.jwsResult = jwsResult;
        }

        public String getJwsResult() {
            return jwsResult;
        }
    }
}
