/*
 * Plain bean for one family member's health archive: identity, sex, age, physique answer, allergy,
 * diagnosis, summary and a list of physique results. Fields are set and read through accessors
 * with no validation or conversion.
 */
package com.bravitor.pojo;

import java.util.List;

public class FamilyArchives {
	private int id;
    private String name;
    private String sex;
    /**
     * Age is held as text, so no number parsing or range check happens here.
     */
    private String age;
    private String physiqueAnswer;
    private String allergy;
    private String diagnoseResult;
    private String summary;
    /**
     * Stays null until setPhysiqueResultslist is called; no empty list is created by default.
     */
    private List<physiqueResultsInfo> physiqueResultslist;
	public int getId() {
		return id;
	}
	public List<physiqueResultsInfo> getPhysiqueResultslist() {
		return physiqueResultslist;
	}
	public void setPhysiqueResultslist(List<physiqueResultsInfo> physiqueResultslist) {
		this.physiqueResultslist = physiqueResultslist;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getAge() {
		return age;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public String getPhysiqueAnswer() {
		return physiqueAnswer;
	}
	public void setPhysiqueAnswer(String physiqueAnswer) {
		this.physiqueAnswer = physiqueAnswer;
	}
	public String getAllergy() {
		return allergy;
	}
	public void setAllergy(String allergy) {
		this.allergy = allergy;
	}
	public String getDiagnoseResult() {
		return diagnoseResult;
	}
	public void setDiagnoseResult(String diagnoseResult) {
		this.diagnoseResult = diagnoseResult;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
}
