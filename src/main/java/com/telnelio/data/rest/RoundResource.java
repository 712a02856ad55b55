/*
 * Holds one round of questions as a droidparts Entity, with the questions loaded eagerly, and
 * derives the lists each stage of a round works from. getUnansweredQuestions,
 * getUnreviewedQuestions and getCorrectQuestions each sort questionList in place by display order,
 * pick matching questions in that order, and sort each picked question's answers in place too, so
 * calling any of them reorders shared data. getUnreviewedQuestions further groups its picks into
 * priority buckets by confidence and correctness. prepare pushes the round's id down into every
 * question, and equals and hashCode compare a fixed subset of the fields.
 */
package com.telnelio.data.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.telnelio.data.rest.QuestionResource.QuestionConfidence;
import com.telnelio.data.rest.QuestionResource.QuestionCorrectness;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.droidparts.annotation.sql.Column;
import org.droidparts.model.Entity;

public class RoundResource extends Entity {

	private static final long serialVersionUID = -3898373516977858679L;

	@Column
	private String roundPhase;

	/**
	 * The JSON key "id" is read into roundId.
	 */
	@SerializedName("id")
	@Column
	private long roundId;	
	
	@Column
	private int roundNumber;
	
	/** Collection of questions in this round */
	@Column(eager = true)
	private ArrayList<QuestionResource> questionList;
	
	@Column
	private String userKey;	

	/**
	 * Progress counts are boxed Integers in nullable columns, so a missing value stays null rather
	 * than zero.
	 */
	@Column(nullable = true)
	private Integer totalQuestionCount;
	
	@Column(nullable = true)
	private Integer masteredQuestionCount;
	
	@Column(nullable = true)
	private Integer questionsMastered;
	
	@Column(nullable = true)
	private Integer unseenCount;		
	
	@Column(nullable = true)
	private Integer misinformedCount;	
	
	@Column(nullable = true)
	private Integer uninformedCount;
	
	@Column(nullable = true)
	private Integer notSureCount;

	@Column(nullable = true)
	private Integer informedCount;
	
	@Column(nullable = true)
	private Integer onceCorrectCount;
	
	@Column(nullable = true)
	private Integer twiceCorrectCount;
	
	@Column(nullable = true)
	private String completionAlgorithmType;	
	
	@Column(nullable = true)
	private Integer completionPercentage;	
	
	@Column
	private String self;

	@Column(nullable = true)
	private String avatarMessage;
	
	@Expose(deserialize = false)
	@Column
	private boolean reviewed = false;	
	
	public String getUserKey() {
		return userKey;
	}

	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}	
	
	public String getSelf() {
		return self;
	}	
	
	public void setSelf(String self) {
		this.self = self;
	}
	
	public long getRoundId() {
		return roundId;
	}
	
	public void setRoundId(long roundId) {
		this.roundId = roundId;
	}

	public int getRoundNumber() {
		return roundNumber;
	}
	
	public void setRoundNumber ( int roundNumber ) {
		this.roundNumber = roundNumber;
	}
	
	public ArrayList<QuestionResource> getQuestionList() {
		return questionList;
	}
	
	public void setQuestionList(ArrayList<QuestionResource> questionList) {
		this.questionList = questionList;
	}	
	
	public String getAvatarMessage() {
		return avatarMessage;
	}
	
	public void setAvatarMessage(String avatarMessage) {
		this.avatarMessage = avatarMessage;
	}

	public String getRoundPhase() {
		return roundPhase;
	}

	public void setRoundPhase(String roundPhase) {
		this.roundPhase = roundPhase;
	}

	/**
	 * Auto-unboxes the Integer field, so it throws NullPointerException when questionsMastered is
	 * null.
	 */
	public int getQuestionsMastered() {
		return questionsMastered;
	}

	/**
	 * Overloaded by the Integer setter further down; an int argument matches this one and is boxed
	 * on assignment.
	 */
	public void setQuestionsMastered(int mastered) {
		this.questionsMastered = mastered;
	}
	
	public boolean isReviewed() {
		return reviewed;
	}
	
	public void setReviewed ( boolean reviewed ) {
		this.reviewed = reviewed;
	}
	
	public Integer getTotalQuestionCount() {
		return totalQuestionCount;
	}

	public void setTotalQuestionCount(Integer totalQuestionCount) {
		this.totalQuestionCount = totalQuestionCount;
	}

	public Integer getMasteredQuestionCount() {
		return masteredQuestionCount;
	}

	public void setMasteredQuestionCount(Integer masteredQuestionCount) {
		this.masteredQuestionCount = masteredQuestionCount;
	}

	public Integer getUnseenCount() {
		return unseenCount;
	}

	public void setUnseenCount(Integer unseenCount) {
		this.unseenCount = unseenCount;
	}

	public Integer getMisinformedCount() {
		return misinformedCount;
	}

	public void setMisinformedCount(Integer misinformedCount) {
		this.misinformedCount = misinformedCount;
	}

	public Integer getUninformedCount() {
		return uninformedCount;
	}

	public void setUninformedCount(Integer uninformedCount) {
		this.uninformedCount = uninformedCount;
	}

	public Integer getNotSureCount() {
		return notSureCount;
	}

	public void setNotSureCount(Integer notSureCount) {
		this.notSureCount = notSureCount;
	}

	public Integer getInformedCount() {
		return informedCount;
	}

	public void setInformedCount(Integer informedCount) {
		this.informedCount = informedCount;
	}

	public Integer getOnceCorrectCount() {
		return onceCorrectCount;
	}

	public void setOnceCorrectCount(Integer onceCorrectCount) {
		this.onceCorrectCount = onceCorrectCount;
	}

	public Integer getTwiceCorrectCount() {
		return twiceCorrectCount;
	}

	public void setTwiceCorrectCount(Integer twiceCorrectCount) {
		this.twiceCorrectCount = twiceCorrectCount;
	}
	
	public Integer getCompletionPercentage() {
		return completionPercentage;
	}

	public void setCompletionPercentage(Integer completionPercentage) {
		this.completionPercentage = completionPercentage;
	}
	
	public String getCompletionAlgorithmType() {
		return completionAlgorithmType;
	}

	public void setCompletionAlgorithmType(String completionAlgorithmType) {
		this.completionAlgorithmType = completionAlgorithmType;
	}
	
	public void setQuestionsMastered(Integer questionsMastered) {
		this.questionsMastered = questionsMastered;
	}	
	
	/**
	 * Requires a non-null questionList. Returns a new list of the questions whose isAnswered is
	 * false, in ascending display order, each with its answer list already sorted.
	 */
	public List<QuestionResource> getUnansweredQuestions() {

		Collections.sort ( questionList, new QuestionByDisplayOrderComparer() );
		
		List<QuestionResource> questions = new ArrayList<QuestionResource>();
		
		for ( QuestionResource questionResource : questionList ) {
			if ( !questionResource.isAnswered( )) {
				
				Collections.sort ( questionResource.getAnswerList(), new AnswerByDisplayOrderComparer() );
				questions.add( questionResource );
			}
		}
		
		return questions;
	}

	/**
	 * Picks questions not yet reviewed, taking all of them when includeAll is true and otherwise
	 * those not Correct, or Correct with OneAnswerPartSure confidence. Example with includeAll
	 * false: order 1 Sure and Correct, 2 PartSure and Incorrect, 3 Sure and Incorrect gives [3,
	 * 2], since 1 is skipped and sureIncorrect is appended before partSureIncorrect.
	 */
	public List<QuestionResource> getUnreviewedQuestions( boolean includeAll ) {

		Collections.sort ( questionList, new QuestionByDisplayOrderComparer() );
		
		List<QuestionResource> questions = new ArrayList<QuestionResource>();

		/* Order according to importance */
		List<QuestionResource> partSureIncorrect = new ArrayList<QuestionResource>();  
		List<QuestionResource> oneAnswerPartSureIncorrect = new ArrayList<QuestionResource>();
		
		List<QuestionResource> oneAnswerPartSureCorrect = new ArrayList<QuestionResource>();		
		List<QuestionResource> sureIncorrect = new ArrayList<QuestionResource>();	
		
		List<QuestionResource> notSureNoAnswer = new ArrayList<QuestionResource>();
		List<QuestionResource> partSurePartiallyCorrect = new ArrayList<QuestionResource>();
		List<QuestionResource> others = new ArrayList<QuestionResource>();	
		
		for ( QuestionResource questionResource : questionList ) {
			// Review if
			//  we are reviewing all questions OR
			//  the question was not answered correctly OR
			//  it was correct, but the confidence was OneAnswerPartSure
			if ( !questionResource.isReviewed( ) &&
					(
							 ( includeAll ) || 
							  ( questionResource.getQuestionCorrectness() != QuestionCorrectness.Correct ) ||
							  ( questionResource.getQuestionCorrectness() == QuestionCorrectness.Correct &&
							  	( questionResource.getQuestionConfidence() == QuestionConfidence.OneAnswerPartSure ) 
							  ) 
					) 
			  ) {
				Collections.sort ( questionResource.getAnswerList(), new AnswerByDisplayOrderComparer() ); 
				
				// The first matching branch wins; any pair not listed, such as Sure with
				// PartiallyCorrect, or Sure with Correct when includeAll is true, falls into
				// others.
				if ( ( questionResource.getQuestionConfidence() == QuestionConfidence.PartSure )  &&
						( questionResource.getQuestionCorrectness() == QuestionCorrectness.Incorrect ) ) {
					
					partSureIncorrect.add( questionResource );
					
				} else if  ( ( questionResource.getQuestionConfidence() == QuestionConfidence.OneAnswerPartSure )  &&
						( questionResource.getQuestionCorrectness() == QuestionCorrectness.Incorrect ) ) {
					
					oneAnswerPartSureIncorrect.add( questionResource );				
					
				} else if  ( ( questionResource.getQuestionConfidence() == QuestionConfidence.Sure )  &&
						( questionResource.getQuestionCorrectness() == QuestionCorrectness.Incorrect ) ) {
					
					sureIncorrect.add( questionResource );				
					
				} else if  ( ( questionResource.getQuestionConfidence() == QuestionConfidence.NotSure )  &&
						( questionResource.getQuestionCorrectness() == QuestionCorrectness.NoAnswerSelected ) ) {
					
					notSureNoAnswer.add( questionResource );				
					
				} else if  ( ( questionResource.getQuestionConfidence() == QuestionConfidence.PartSure )  &&
						( questionResource.getQuestionCorrectness() == QuestionCorrectness.PartiallyCorrect ) ) {
					
					partSurePartiallyCorrect.add( questionResource );				
					
				} else if  ( ( questionResource.getQuestionConfidence() == QuestionConfidence.OneAnswerPartSure )  &&
						( questionResource.getQuestionCorrectness() == QuestionCorrectness.Correct ) ) {
					
					oneAnswerPartSureCorrect.add( questionResource );				
					
				} else {
					others.add( questionResource );
				}
			}
		}
		
		// The order of these appends, not the order of the declarations above, sets the priority;
		// within each bucket questions keep the display order from the earlier sort.
		questions.addAll( sureIncorrect );
		questions.addAll( partSureIncorrect );
		questions.addAll( oneAnswerPartSureIncorrect );
		
		questions.addAll( partSurePartiallyCorrect );
		questions.addAll( oneAnswerPartSureCorrect );		
		
		questions.addAll( notSureNoAnswer );
		questions.addAll( others );
		
		return questions;
	}

	/**
	 * Selects only questions that are Correct and answered with Sure confidence; unlike
	 * getUnreviewedQuestions it ignores the reviewed flag.
	 */
	public List<QuestionResource> getCorrectQuestions() {

		Collections.sort ( questionList, new QuestionByDisplayOrderComparer() );
		
		List<QuestionResource> questions = new ArrayList<QuestionResource>();
			
		for ( QuestionResource questionResource : questionList ) {
			if ( ( questionResource.getQuestionCorrectness() == QuestionCorrectness.Correct ) &&
					( questionResource.getQuestionConfidence() == QuestionConfidence.Sure ) ) {
				
				Collections.sort ( questionResource.getAnswerList(), new AnswerByDisplayOrderComparer() );
				questions.add( questionResource );
				
			}
		}
		
		return questions;
	}	

	
	/**
	 * Orders questions by ascending display order; being an inner class, it needs a RoundResource
	 * instance to be created.
	 */
	public class QuestionByDisplayOrderComparer implements Comparator<QuestionResource> 
	{
	   @Override
	   public int compare(QuestionResource q1, QuestionResource q2) {
	      return compare ( q1.getDisplayOrder(), q2.getDisplayOrder() );
	   }
	   
	   /**
	    * A three-way comparison rather than i1 - i2, which could overflow for far-apart values
	    * such as Integer.MIN_VALUE and 1 and flip the sign.
	    */
	   private int compare(int i1, int i2) {
		   return i1 < i2 ? -1 : i1 > i2? 1 : 0; 
	   }	   
	   
	}
	
	public class AnswerByDisplayOrderComparer implements Comparator<AnswerResource> 
	{
	   @Override
	   public int compare(AnswerResource a1, AnswerResource a2) {
	      return compare ( a1.getDisplayOrder(), a2.getDisplayOrder() );
	   }
	   
	   /**
	    * Same overflow-free three-way comparison as the question comparer.
	    */
	   private int compare(int i1, int i2) {
		   return i1 < i2 ? -1 : i1 > i2? 1 : 0; 
	   }
	}	
	
	/**
	 * Sets each question's roundId before calling its prepare; requires questionList to be
	 * non-null.
	 */
	public void prepare() {

		for ( QuestionResource question : questionList ) {
			question.setRoundId( roundId );
			question.prepare();
		}
	}	
	
	
	/**
	 * Equality uses avatarMessage, questionList, questionsMastered, roundId, roundNumber,
	 * roundPhase and self; the counts, completion fields, userKey and reviewed are ignored.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		RoundResource other = (RoundResource) obj;
		if (avatarMessage == null) {
			if (other.avatarMessage != null)
				return false;
		} else if (!avatarMessage.equals(other.avatarMessage))
			return false;
		if (questionList == null) {
			if (other.questionList != null)
				return false;
		} else if (!questionList.equals(other.questionList))
			return false;
		if (questionsMastered == null) {
			if (other.questionsMastered != null)
				return false;
		} else if (!questionsMastered.equals(other.questionsMastered))
			return false;
		if (roundId != other.roundId)
			return false;
		if (roundNumber != other.roundNumber)
			return false;
		if (roundPhase == null) {
			if (other.roundPhase != null)
				return false;
		} else if (!roundPhase.equals(other.roundPhase))
			return false;
		if (self == null) {
			if (other.self != null)
				return false;
		} else if (!self.equals(other.self))
			return false;
		return true;
	}	
	
	/**
	 * Hashes the same fields as equals except questionList, which keeps equal objects at equal
	 * hashes. The long roundId is folded by XOR of its high and low halves: 4294967301 gives
	 * 4294967301 ^ 1, which casts to 4.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((avatarMessage == null) ? 0 : avatarMessage.hashCode());
		result = prime * result + ((questionsMastered == null) ? 0 : questionsMastered.hashCode());
		result = prime * result + (int) (roundId ^ (roundId >>> 32));
		result = prime * result + roundNumber;
		result = prime * result + ((roundPhase == null) ? 0 : roundPhase.hashCode());
		result = prime * result + ((self == null) ? 0 : self.hashCode());
		return result;
	}
	
}
