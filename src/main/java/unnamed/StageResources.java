/*
 * Maps a stage index to resource IDs: the stage icon, its gray and large variants, the stage
 * background and color, and the challenge background. Each lookup takes the index modulo its table
 * length, so indexes past the end wrap around. The three icon tables hold 33 entries each, while
 * the background and color tables hold 4. The three four-entry tables cycle in step, so one index
 * picks a matching background, color and challenge background.
 */
package unnamed;

import com.vallenix.ape.zebritz.R;

public class StageResources {
    /**
     * 33 entries, so index 33 wraps back to stage_1. The order must stay aligned with the gray and
     * big tables.
     */
    private static int[] stageIcons = new int[] {
            R.drawable.stage_1,
            R.drawable.stage_2,
            R.drawable.stage_3,
            R.drawable.stage_4,
            R.drawable.stage_5,
            R.drawable.stage_6,
            R.drawable.stage_7,
            R.drawable.stage_8,
            R.drawable.stage_9,
            R.drawable.stage_10,
            R.drawable.stage_11,
            R.drawable.stage_12,
            R.drawable.stage_13,
            R.drawable.stage_14,
            R.drawable.stage_15,
            R.drawable.stage_16,
            R.drawable.stage_17,
            R.drawable.stage_18,
            R.drawable.stage_19,
            R.drawable.stage_20,
            R.drawable.stage_21,
            R.drawable.stage_22,
            R.drawable.stage_23,
            R.drawable.stage_24,
            R.drawable.stage_25,
            R.drawable.stage_26,
            R.drawable.stage_27,
            R.drawable.stage_28,
            R.drawable.stage_29,
            R.drawable.stage_30,
            R.drawable.stage_31,
            R.drawable.stage_32,
            R.drawable.stage_33,
    };
    /**
     * Same length and order as stageIcons, so one index selects the gray form of the same stage.
     */
    private static int[] grayStageIcons = new int[] {
            R.drawable.gray_stage_1,
            R.drawable.gray_stage_2,
            R.drawable.gray_stage_3,
            R.drawable.gray_stage_4,
            R.drawable.gray_stage_5,
            R.drawable.gray_stage_6,
            R.drawable.gray_stage_7,
            R.drawable.gray_stage_8,
            R.drawable.gray_stage_9,
            R.drawable.gray_stage_10,
            R.drawable.gray_stage_11,
            R.drawable.gray_stage_12,
            R.drawable.gray_stage_13,
            R.drawable.gray_stage_14,
            R.drawable.gray_stage_15,
            R.drawable.gray_stage_16,
            R.drawable.gray_stage_17,
            R.drawable.gray_stage_18,
            R.drawable.gray_stage_19,
            R.drawable.gray_stage_20,
            R.drawable.gray_stage_21,
            R.drawable.gray_stage_22,
            R.drawable.gray_stage_23,
            R.drawable.gray_stage_24,
            R.drawable.gray_stage_25,
            R.drawable.gray_stage_26,
            R.drawable.gray_stage_27,
            R.drawable.gray_stage_28,
            R.drawable.gray_stage_29,
            R.drawable.gray_stage_30,
            R.drawable.gray_stage_31,
            R.drawable.gray_stage_32,
            R.drawable.gray_stage_33,
    };
    /**
     * Large variants, in the same order as stageIcons.
     */
    private static int[] bigStageIcons = new int[] {
            R.drawable.big_stage_1,
            R.drawable.big_stage_2,
            R.drawable.big_stage_3,
            R.drawable.big_stage_4,
            R.drawable.big_stage_5,
            R.drawable.big_stage_6,
            R.drawable.big_stage_7,
            R.drawable.big_stage_8,
            R.drawable.big_stage_9,
            R.drawable.big_stage_10,
            R.drawable.big_stage_11,
            R.drawable.big_stage_12,
            R.drawable.big_stage_13,
            R.drawable.big_stage_14,
            R.drawable.big_stage_15,
            R.drawable.big_stage_16,
            R.drawable.big_stage_17,
            R.drawable.big_stage_18,
            R.drawable.big_stage_19,
            R.drawable.big_stage_20,
            R.drawable.big_stage_21,
            R.drawable.big_stage_22,
            R.drawable.big_stage_23,
            R.drawable.big_stage_24,
            R.drawable.big_stage_25,
            R.drawable.big_stage_26,
            R.drawable.big_stage_27,
            R.drawable.big_stage_28,
            R.drawable.big_stage_29,
            R.drawable.big_stage_30,
            R.drawable.big_stage_31,
            R.drawable.big_stage_32,
            R.drawable.big_stage_33,
    };

    /**
     * Four entries that repeat every four stages: index 5 gives 5 % 4 = 1, which is
     * shape_stage_bg_2.
     */
    private static int[] stageBackgrounds = new int[] {
            R.drawable.shape_stage_bg_1,
            R.drawable.shape_stage_bg_2,
            R.drawable.shape_stage_bg_3,
            R.drawable.shape_stage_bg_4
    };
    /**
     * Aligned with stageBackgrounds, so the same index gives the matching color.
     */
    private static int[] stageColors = new int[] {
            R.color.bg_stage_1,
            R.color.bg_stage_2,
            R.color.bg_stage_3,
            R.color.bg_stage_4
    };
    /**
     * Same length as stageBackgrounds, so challenge backgrounds cycle in step with it.
     */
    private static int[] challengeBackgrounds = new int[] {
            R.drawable.shape_challenge_bg_1,
            R.drawable.shape_challenge_bg_2,
            R.drawable.shape_challenge_bg_3,
            R.drawable.shape_challenge_bg_4
    };

    public static int getStageIcon(int index) {
        // The index must be zero or more. Java's % keeps the sign, so -1 % 33 is -1 and the array
        // access throws. Example: index 40 gives 40 % 33 = 7, which is stage_8.
        return stageIcons[index%stageIcons.length];
    }

    public static int getGrayStageIcon(int index) {
        return grayStageIcons[index%grayStageIcons.length];
    }

    public static int getBigStageIcon(int index) {
        // Index 33 gives 33 % 33 = 0, which is big_stage_1.
        return bigStageIcons[index%bigStageIcons.length];
    }

    public static int getStageBackground(int index) {
        // Index 6 gives 6 % 4 = 2, which is shape_stage_bg_3.
        return stageBackgrounds[index%stageBackgrounds.length];
    }

    public static int getStageColor(int index) {
        return stageColors[index%stageColors.length];
    }

    public static int getChallengeBackground(int index) {
        return challengeBackgrounds[index%challengeBackgrounds.length];
    }
}
