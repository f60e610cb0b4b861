package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the Pangle SDK's ad request: the placement and what is asked of it.
 */
public class AdSlot {

    public String codeId;
    public int imageWidth;
    public int imageHeight;
    public int adCount;
    public int orientation;

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            slot.imageWidth = width;
            slot.imageHeight = height;
            return this;
        }

        public Builder setAdCount(int adCount) {
            slot.adCount = adCount;
            return this;
        }

        public Builder setOrientation(int orientation) {
            slot.orientation = orientation;
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
