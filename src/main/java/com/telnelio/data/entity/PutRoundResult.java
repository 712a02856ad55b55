package com.telnelio.data.entity;

/**
 * A user's answers for a round can be used to determine which round to send next.  
 *
 */
public class PutRoundResult
{
   
    /**
     * These are plain public fields with no defaults set. Any count the caller does not fill reads
     * as 0, and isComplete reads as false.
     */
    public int  inProgressCount;
    public int  unseenCount;
    public int  twiceCorrectCount;
    public int  onceCorrectCount;
    public int  totalLearningUnitCount;
    public int  algorithmRequiresTwiceCorrect;
    public boolean  isComplete;
    public String  errorCode;
    public int  uninformedCount;
    public int  informedCount;
    public int  misinformedCount;
    public int  notSureCount;    
    /**
     * This is the round to send next, as the class comment says. It stays 0 when it is never set.
     */
    public int  nextRound;
    
}
