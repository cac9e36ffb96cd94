package com.valravia.player.sdk.manager;

/**
 * Media definitions. The hardware value is the definition number VideoPlayer uses
 * (getSupportDefinitions, changeDefinition) and the one the host stores in its settings.
 */
public class MediaResource {

    public enum Quality {
        UNCERTAINTY(0, "未知"),
        /** VideoUrlResults.low */
        FLUENCY(1, "流畅"),
        /** VideoUrlResults.high */
        HIGH(2, "高清"),
        /** VideoUrlResults.superHD */
        HD2(3, "超清");

        private final int value;
        private final String title;

        Quality(int value, String title) {
            this.value = value;
            this.title = title;
        }

        public int getValueForHardware() {
            return value;
        }

        public String getTitle() {
            return title;
        }

        /**
         * The quality of a definition number, UNCERTAINTY for an unknown one.
         */
        public static Quality fromValue(int value) {
            for (Quality quality : values()) {
                if (quality.value == value) {
                    return quality;
                }
            }
            return UNCERTAINTY;
        }
    }
}
