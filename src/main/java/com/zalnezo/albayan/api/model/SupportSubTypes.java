/*
 * Gson-mapped support sub-type entries, each with SubType, SubType_Ar and SupportType strings,
 * plus a wrapper list of them.
 */
package com.zalnezo.albayan.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SupportSubTypes {

    public static class SupportSubType {

        @SerializedName(value = "SubType")
        public String subType;

        @SerializedName(value = "SubType_Ar")
        public String subTypeAr;

        @SerializedName(value = "SupportType")
        public String supportType;

        public String getSubType() {
            return subType;
        }

        public String getSubTypeAr() {
            return subTypeAr;
        }

        public String getSupportType() {
            return supportType;
        }
    }


    /**
     * The list field is unannotated, so default Gson naming reads it from a key spelled subTypes;
     * an absent key leaves the empty list.
     */
    public static class SupportSubTypeList {

        private List<SupportSubType> subTypes = new ArrayList<>(1);

        public List<SupportSubType> getSubTypes() {
            return subTypes;
        }

    }

}
