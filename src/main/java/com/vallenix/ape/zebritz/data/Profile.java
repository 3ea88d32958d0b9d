/*
 * User profile record whose derived getters turn stored ids and birth data into display values: a
 * province name looked up by id, an age label, and a grade computed from the graduation year.
 */
package com.vallenix.ape.zebritz.data;

import com.zensazo.android.common.data.BaseData;

import unnamed.DateUtils;
import unnamed.GradeUtils;
import unnamed.ProvinceRepository;

public class Profile extends BaseData {
    public int userId;
    public String name;
    public String avatarId;
    public int provinceId;
    public int birthYear;
    public int birthMonth;
    public int birthDay;
    public int graduationYear;
    public long createdTime;
    public long updatedTime;

    public String getProvinceName() {
        Province province = ProvinceRepository.getProvince(provinceId);
        // An unknown province id gives an empty string rather than null.
        return province != null ? province.name : "";
    }

    public String getAgeString() {
        return String.format("%d岁", DateUtils.getAge(DateUtils.composeDate(birthYear, birthMonth,
                birthDay)));
    }

    public int getGrade() {
        return GradeUtils.getGrade(getGraduationYear());
    }

    public String getGradeString() {
        return GradeUtils.getGradeName(getGrade());
    }

    public int getGraduationYear() {
        // A zero or negative graduation year falls back to a year derived from birth year and
        // month, so grade lookups still work when the year is absent.
        return graduationYear > 0 ? graduationYear : GradeUtils.getTermStartYear(birthYear, birthMonth);
    }
}
