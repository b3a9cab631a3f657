/*
 * Lists the supported stores, each giving a lowercase key and a library version string, and maps a
 * key back to its constant.
 */
package net.zalvovan.m.billing.refer;

public enum StoreType {
    GooglePlay {
        public String getType() {
            return "googleplay";
        }
        public String getVersion() {
            return "API_version3";
        }
    },
    TStore {
        public String getType() {
            return "tstore";
        }
        public String getVersion() {
            return "ver2.0.1";
        }
    },
    OllehMarket {
        public String getType() {
            return "olleh";
        }
        public String getVersion() {
            return "ver1.7.2";
        }
    },
    UPlusAppMarket {
        public String getType() {
            return "uplus";
        }
        public String getVersion() {
            return "ver1.2.2";
        }
    };

    public abstract String getType();
    public abstract String getVersion();

    /**
     * Case-sensitive match on the key: "tstore" gives TStore, "TStore" gives null, and a null
     * argument throws because equals is called on it.
     */
    public static StoreType getType(String type) {
        StoreType[] storeType = StoreType.values();

        for(int i = 0; i < storeType.length; i++) {
            if(type.equals(storeType[i].getType())) {
                return storeType[i];
            }
        }

        return null;
    }
}
