/*
 * Holds shared static final sizes, percentages, colour components, counts, a timeout and an empty
 * string; the private constructor keeps the class from being instantiated.
 */
package com.misara.app.report.service.constant;

public final class CommonConstants {
    //size
    public static final float DOCUMENT_SIZE = 20;
    public static final float TOPIMAGE_SIZE = 100;
    public static final float BOTTONIMAGE_SIZE = 300;
    public static final float SPACING_BEFORE = 15;

    public static final float LABELFONT_SIZE = 8;
    public static final float CELLFONT_SIZE = 10;

    public static final float TABLE_SPACING_BEFORE = 2;

    public static final float DEFALUT_WIDTH = 500;
    public static final float IMAGE_COVER_WIDTH = 595F;
    public static final float IMAGE_COVER_HEIGHT = 842F;
    public static final float A4_PERCENT = 30;
    public static final Float A4_DOCUMENT_SIZE = 842F;
    public static final float A2_PERCENT = 50;
    /**
     * 1684 is exactly twice A4_DOCUMENT_SIZE (2 × 842); both are boxed Float objects, unlike the
     * primitive float fields around them.
     */
    public static final Float A2_DOCUMENT_SIZE = 1684F;
    public static final float DEFALUT_PERCENT = 80;

    /**
     * Each of these three components lies within the 0 to 255 range of an 8-bit colour channel.
     */
    public static final int COLOR_RED_COMPONET = 66;
    public static final int COLOR_GREEN_COMPONET = 204;
    public static final int COLOR_BLUE_COMPONET = 239;

    //数值
    public static final int EXTABLE_A4_SIZE = 11;
    public static final int EXTABLE_A2_SIZE = 16;
    public static final int CONSTRUCT_DEFALUT_SIZE = 100;
    public static final int NUMBER_THOUSAND = 1000;
    public static final int NUMBER_TWO = 2;
    public static final int TIME_MINUTE = 60;
    public static final int DAY_OF_HOUR = 24;

    /**
     * 120000 equals NUMBER_TWO × TIME_MINUTE × NUMBER_THOUSAND (2 × 60 × 1000).
     */
    public static final int TIME_OUT = 120000;

    public static final String EMPTY_STR = "";

    private CommonConstants() {

    }
}
