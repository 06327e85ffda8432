/*
 * JSON shapes for a corporate support request. The caller sets the outer fields, fills the nested
 * body obtained from getSupportBody, then calls toJson. Unlike the other support requests, neither
 * subject nor type has a default, so a request built without setSupportType goes out with
 * SupportType 0 and without SupportSubject.
 */
package com.zalnezo.albayan.api.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class CorporateSupportApi {

    public static class CorporateSupportRequest {

        @SerializedName("AccessToken")
        private String accessToken;

        /**
         * Both ints are written on every call to toJson, as 0 unless set.
         */
        @SerializedName("ShouldSendEmail")
        private int shouldSendEmail;

        @SerializedName("SupportSubject")
        private String supportSubject;

        @SerializedName("SupportType")
        private int supportType;

        /**
         * Written under the key SuprtBody as spelled here; the body exists from construction, so
         * it is always present in the output.
         */
        @SerializedName("SuprtBody")
        private CorporateSupportBody supportBody = new CorporateSupportBody();

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setShouldSendEmail(int shouldSendEmail) {
            this.shouldSendEmail = shouldSendEmail;
        }

        public CorporateSupportBody getSupportBody() {
            return supportBody;
        }

        public String toJson() {
            return new Gson().toJson(this);
        }

        public void setSupportSubject(String supportSubject) {
            this.supportSubject = supportSubject;
        }

        public void setSupportType(int supportType) {
            this.supportType = supportType;
        }

        public static class CorporateSupportBody {

            @SerializedName("CorporateCode")
            private String corporateCode;

            /**
             * The JSON key is AttchedDocument, spelled as here, while the Java names use
             * attachedDocument; renaming the key changes what is sent.
             */
            @SerializedName("AttchedDocument")
            private String attachedDocument;

            /**
             * An int, so Type is written inside the body as 0 when setType is never called, while
             * corporateCode and attachedDocument are dropped while null.
             */
            @SerializedName("Type")
            private int type;

            public void setCorporateCode(String corporateCode) {
                this.corporateCode = corporateCode;
            }

            public void setAttachedDocument(String attachedDocument) {
                this.attachedDocument = attachedDocument;
            }

            public void setType(int type) {
                this.type = type;
            }

        }

    }

    public static class CorporateSupportStatus {

        /**
         * Starts as "", so a reply without Status leaves it empty rather than null.
         */
        @SerializedName("Status")
        private String status = "";

    }


}
