/*
 * Holds one report's texts, images and type, set field by field through the setters. Every field
 * starts as null or 0 until its setter runs. The getters return the stored references as they are,
 * so the byte arrays come back uncopied.
 */
package com.lanreno.generatepdf.model;

/**
 * One report, kept in report_table under the file name of its image.
 */
public class ReportData {

	private String fileName;
	private String student;
	private String school;
	private String country;
	private String imageCaption;
	/**
	 * Both arrays are held by reference, so changing an array after setting it also changes the
	 * stored report.
	 */
	private byte[] imageLogo;
	private byte[] data;
	private String imageSee;
	private String imageLearn;
	private int type;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getStudent() {
		return student;
	}

	public void setStudent(String student) {
		this.student = student;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getImageCaption() {
		return imageCaption;
	}

	public void setImageCaption(String imageCaption) {
		this.imageCaption = imageCaption;
	}

	public byte[] getImageLogo() {
		return imageLogo;
	}

	public void setImageLogo(byte[] imageLogo) {
		this.imageLogo = imageLogo;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public String getImageSee() {
		return imageSee;
	}

	public void setImageSee(String imageSee) {
		this.imageSee = imageSee;
	}

	public String getImageLearn() {
		return imageLearn;
	}

	public void setImageLearn(String imageLearn) {
		this.imageLearn = imageLearn;
	}

	public int getType() {
		return type;
	}
}
