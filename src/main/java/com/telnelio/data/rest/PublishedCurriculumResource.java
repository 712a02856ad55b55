/*
 * Holds one published curriculum node as both a JSON-mapped object and a stored database row, with
 * nested child curricula and learning units forming a tree. The JSON text field kind becomes the
 * stored curriculumKind enum the first time it is requested. The raw introduction markup is
 * converted once and written back through PublishedCurriculumManager, so later reads reuse the
 * converted text. Call prepare after reading JSON and before storing to fill curriculumKind,
 * because kind has no column and is absent on rows loaded back from storage.
 */
package com.telnelio.data.rest;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.telnelio.data.manager.PublishedCurriculumManager;
import com.telnelio.utils.HtmlUtil;
import com.telnelio.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.droidparts.annotation.sql.Column;
import org.droidparts.model.Entity;

public class PublishedCurriculumResource extends Entity implements Serializable {

	private static final long		serialVersionUID	= -5664588389861835441L;
	@Expose
	@Column
	private String					name;
	@Expose
	@Column(nullable = true)
	private int						imageIndex;
	@Expose
	@Column
	private String					key;
	@Expose
	@Column
	private int						version;

	/**
	 * Marked not to be deserialized, so its value comes only from kind via getCurriculumKind. It
	 * is still a column, so it survives reloads where kind is null.
	 */
	@Expose(deserialize = false)
	@Column
	private DisplayCurriculumResource.CurriculumKind			curriculumKind;
	@Column
	private String					courseKey;

	/**
	 * Raw enum name from JSON. It is not a column, so it is null on instances read from the
	 * database.
	 */
	@Expose
	private String					kind;
	@Expose
	@Column(nullable = true)
	private String					descriptionRc;
	@Expose
	@Column(nullable = true)
	private String					introductionRc;
	/**
	 * Cache of introductionRc after HTML processing; null or empty means not yet computed.
	 */
	@Column(nullable = true)
	private String					introductionRcParsed;

	@Expose
	@Column(nullable = true)
	private String					locale;
	@Column
	private String					userKey;
	/**
	 * Eager columns load the nested entities together with this row, so the tree is complete after
	 * one load.
	 */
	@Expose
	@Column(eager = true, nullable = true)
	private ArrayList<PublishedCurriculumResource>	children;
	@Expose
	@Column(eager = true, nullable = true)
	private ArrayList<PublishedLearningUnitResource>	learningUnits;
	
	@Column
	private String parentKey;
	public long getId(){
		return this.id;
	}
	
	

	public String getUserKey() {
		return userKey;
	}

	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}

	public String getParentKey() {
		return parentKey;
	}

	public void setParentKey(String parentKey) {
		this.parentKey = parentKey;
	}

	public String getCourseKey() {
		return courseKey;
	}

	public void setCourseKey(String courseKey) {
		this.courseKey = courseKey;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * Derives the enum from kind on the first call and caches it. If kind is null or does not
	 * exactly match a constant name, valueOf throws, so one of the two fields must be set before
	 * this runs.
	 */
	public DisplayCurriculumResource.CurriculumKind getCurriculumKind() {
		if (curriculumKind == null) {
			curriculumKind = DisplayCurriculumResource.CurriculumKind.valueOf(kind);
		}
		return curriculumKind;
	}

	public void setCurriculumKind(DisplayCurriculumResource.CurriculumKind curriculumKind) {
		this.curriculumKind = curriculumKind;
	}

	public String getIntroductionRc() {
		return introductionRc;
	}

	public void setIntroductionRc(String introductionRc) {
		this.introductionRc = introductionRc;
	}

	/**
	 * Converts introductionRc with HtmlUtil.processRawHtml, stores the result, then passes this
	 * entity to a new manager's update so the work is not repeated. If processing yields empty
	 * text, every call repeats both the conversion and the update.
	 */
	public String getIntroductionParsed(Context context) {
		if (StringUtils.isNullOrEmpty(introductionRcParsed)) {
			introductionRcParsed = HtmlUtil.processRawHtml(context, introductionRc);
			new PublishedCurriculumManager(context).update(this);
		}
		return introductionRcParsed;
	}

	public String getDescriptionRc() {
		return descriptionRc;
	}

	public void setDescriptionRc(String descriptionRc) {
		this.descriptionRc = descriptionRc;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getImageIndex() {
		return imageIndex;
	}

	public void setImageIndex(int imageIndex) {
		this.imageIndex = imageIndex;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public ArrayList<PublishedLearningUnitResource> getLearningUnits() {
		return learningUnits;
	}

	public void setLearningUnits(ArrayList<PublishedLearningUnitResource> learningUnits) {
		this.learningUnits = learningUnits;
	}

	public ArrayList<PublishedCurriculumResource> getChildren() {
		return children;
	}

	public void setChildren(ArrayList<PublishedCurriculumResource> children) {
		this.children = children;
	}

	/**
	 * Throws the same exceptions as getCurriculumKind when kind is unusable and curriculumKind is
	 * still unset.
	 */
	public void prepare() {
		getCurriculumKind();
	}

	/**
	 * Equality looks only at children, courseKey, learningUnits and version, so nodes with
	 * different names, keys or introductions still match. For example, two nodes at version 3 with
	 * equal courseKey and both lists null are equal. Comparing the children lists calls this
	 * method again for each child, so the whole subtree is compared.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		PublishedCurriculumResource other = (PublishedCurriculumResource) obj;
		if (children == null) {
			if (other.children != null) return false;
		} else if (!children.equals(other.children)) return false;
		if (courseKey == null) {
			if (other.courseKey != null) return false;
		} else if (!courseKey.equals(other.courseKey)) return false;
		if (learningUnits == null) {
			if (other.learningUnits != null) return false;
		} else if (!learningUnits.equals(other.learningUnits)) return false;
		if (version != other.version) return false;
		return true;
	}

}
