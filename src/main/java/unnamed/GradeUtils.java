/*
 * Maps between a graduation year and a primary-school grade from 0 (preschool) to 6, using the
 * server-synced clock, with September as the month the grade steps up. getGrade and
 * getGradeNameOfYear go through computeGrade and the name table. getSchoolYear works the other
 * way, from a grade and a birth month and day back to a year. shouldPromptGrade reads a per-grade
 * flag in UserStatePrefs that markGradePrompted writes, and it only asks during September 1-7 for
 * a profile whose grade can still advance.
 */
package unnamed;

import com.vallenix.ape.zebritz.data.Profile;

import java.util.Calendar;

public class GradeUtils {
    /**
     * The array index is the grade number, so entries 0 to 6 match the clamped range that
     * computeGrade returns.
     */
    private static String[] grades = new String[] { "学龄前", "一年级", "二年级",
            "三年级", "四年级", "五年级", "六年级"};

    /**
     * Takes the time from TimeSyncStore's server time, not the device clock. Calendar.getInstance
     * applies the default time zone.
     */
    private static Calendar currentCalendar() {
        long time = TimeSyncStore.getInstance().getServerTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar;
    }

    public static int getGrade(int graduateYear) {
        return computeGrade(graduateYear, currentCalendar());
    }

    private static int computeGrade(int graduateYear, Calendar calendar) {
        // Calendar.MONTH is zero-based, hence the +1. For the current year Y and graduateYear Y+4,
        // the grade is 2 before September and 3 from September on.
        int grade = calendar.get(Calendar.YEAR) + 6 - graduateYear;
        if (calendar.get(Calendar.MONTH) + 1 >= 9) {
            grade++;
        }
        // Clamps to the table range. For example, graduateYear Y+10 gives -4, which becomes 0, and
        // graduateYear Y-3 gives 9, which becomes 6.
        return grade < 0 ? 0 : (grade > 6 ? 6 : grade);
    }

    public static String getGradeName(int grade) {
        // Returns an empty string for any grade outside 0 to 6 rather than throwing.
        return grade >= 0 && grade < grades.length ? grades[grade] : "";
    }

    public static String getGradeNameOfYear(int graduateYear) {
        int grade = getGrade(graduateYear);
        return getGradeName(grade);
    }

    public static int getSchoolYear(int grade, int month, int day) {
        Calendar calendar = currentCalendar();
        // Inverts computeGrade with the same September step.
        int schYear = calendar.get(Calendar.YEAR) + 6 - grade;
        if (calendar.get(Calendar.MONTH) + 1 >= 9) {
            schYear++;
        }
        int age = DateUtils.getAge(month, day);
        // Only for preschool: a child whose DateUtils.getAge is under 6 gets the missing years
        // added. Age 4 moves the year 2 later.
        if (grade == 0) {
            if (age < 6) {
                schYear += 6 - age;
            }
        }
        return schYear;
    }

    public static int getTermStartYear(int grade, int month) {
        // Plain arithmetic on the grade, not a calendar year. Grade 3 with month 10 gives 16, and
        // with month 5 it gives 15.
        return grade + 12 + (month >= 9 ? 1 : 0);
    }

    public static boolean shouldPromptGrade() {
        if (!UserManager.getInstance().isUserReady()) {
            return false;
        }

        Calendar calendar = currentCalendar();
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Only prompt on September 1-7
        if (month != 9 || day < 1 || day > 7) {
            return false;
        }

        Profile profile = UserManager.getInstance().getProfile();
        if (profile != null) {
            int grade = profile.getGrade();
            if (grade == 0) {
                // Don't prompt grade for preschool
                return false;
            }

            // computeGrade clamps at 6, so when a year-earlier clock also yields 6, the grade has
            // not advanced, and the prompt for it is skipped.
            if (grade == 6) {
                Calendar cal = currentCalendar();
                cal.add(Calendar.YEAR, -1);
                if (grade == computeGrade(profile.getGraduationYear(), cal)) {
                    // Don't prompt grade for users who were already in grade 6 a year ago.
                    return false;
                }
            }

            // Prompt only if not yet prompted for this grade.
            boolean isPrompted = UserStatePrefs.getInstance().isGrowDialogShown(grade);
            return !isPrompted;
        }
        return false;
    }

    public static void markGradePrompted(int grade) {
        // Sets the flag that shouldPromptGrade checks. Pass the same grade value the prompt was
        // shown for.
        UserStatePrefs.getInstance().setGrowDialogShown(grade, true);
    }
}
