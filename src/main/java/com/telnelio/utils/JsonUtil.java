/*
 * Turns server JSON responses into the app's entity objects, and turns round answers back into a
 * JSON array string. Each parse method builds its own JSONObject from the raw string. Most of them
 * return null when anything throws, while the error, token, put-round and refresher parsers return
 * a sentinel or a default-filled object instead. Several list parsers fill a result only when the
 * top-level errorCode string equals "0". Rounds and modules get a synthetic "i dont know" choice
 * whose id is the question id plus that suffix, and createQuestionAnswers turns any id ending in
 * that suffix back into JSON null.
 */
package com.telnelio.utils;

import android.content.Context;
import android.util.Log;

import com.telnelio.data.entity.Answer;
import com.telnelio.data.entity.AnswerChoice;
import com.telnelio.data.entity.Assignment;
import com.telnelio.data.entity.CreateRefresherResult;
import com.telnelio.data.entity.Credential;
import com.telnelio.data.entity.Curriculum;
import com.telnelio.data.entity.PutRoundResult;
import com.telnelio.data.entity.Question;
import com.telnelio.data.entity.Registration;
import com.telnelio.data.entity.ResultSequence;
import com.telnelio.data.entity.ReviewResult;
import com.telnelio.data.entity.Round;
import com.telnelio.data.entity.RoundQuestion;
import com.telnelio.data.entity.UserContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	private static final String LOG_TAG = JsonUtil.class.getSimpleName();

	/**
	 * Returns the integer errorCode field, or -1 when the text is not a JSON object, the key is
	 * missing, or its value cannot be read as an int. The failure is logged, not thrown.
	 */
	public static int parseErrorCode(String rawJson){
		int errorCode = -1;
		try{
			JSONObject errorJson = new JSONObject(rawJson);
			errorCode = errorJson.getInt("errorCode");
		} catch (Exception e){
			Log.e(LOG_TAG, Log.getStackTraceString(e));
		}
		return errorCode;
	}
	/**
	 * Returns the errorMessage field, or null when the input cannot be parsed or the key is
	 * absent; the exception is only logged.
	 */
	public static String parseErrorMessage(String rawJson){
		String errorMessage = null;
		try{
			JSONObject errorJson = new JSONObject(rawJson);
			errorMessage = errorJson.getString("errorMessage");
		} catch (Exception e){
			Log.e(LOG_TAG, Log.getStackTraceString(e));
		}
		return errorMessage;
	}

	/**
	 * Callers should test the result against Constants.INVALID_TOKEN rather than null, because a
	 * parse failure or a missing tokenBase64 both leave that default in place.
	 */
	public static String parseToken(String rawJson){
		String token = Constants.INVALID_TOKEN; // default to invalid

		try{
			JSONObject tokenJson = new JSONObject(rawJson);
			token = tokenJson.getString("tokenBase64");
		} catch (Exception e){
			Log.e(LOG_TAG, Log.getStackTraceString(e));
		} 

		return token;
	}

	/**
	 * A missing tokenBase64 or userUuid does not fail the parse; they become the INVALID
	 * constants, and errorCode is set only when present. Null is returned only if the text is not
	 * a JSON object or a present field cannot be read, for example an errorCode that is not a
	 * number.
	 */
	public static UserContext parseAuthenticatedUserJson(String rawJson)
	{
		UserContext userContext = null;
		try {
			JSONObject rawAuthenticatedUserObject = new JSONObject(rawJson);
			userContext = new UserContext();
			userContext.credential = new Credential();
			if(rawAuthenticatedUserObject.has("tokenBase64")){
				userContext.credential.token = rawAuthenticatedUserObject.getString("tokenBase64");
			} else {
				userContext.credential.token = Constants.INVALID_TOKEN;
			}
			if(rawAuthenticatedUserObject.has("userUuid")){
				userContext.userId = rawAuthenticatedUserObject.getString("userUuid");
			} else {
				userContext.userId = Constants.INVALID_USER_ID;
			}
			if(rawAuthenticatedUserObject.has("errorCode")){
				userContext.errorCode = rawAuthenticatedUserObject.getInt("errorCode");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			userContext = null;
		}

		return userContext;
	}

	/**
	 * The missing-errorCode case throws into the catch, so the result is null. It is also null
	 * when errorCode is anything but "0". A missing or non-array userContexts gives an empty list,
	 * not null.
	 */
	public static List<UserContext> parseGetUserContextsResponseJson(String rawJson)
	{
		List<UserContext> userContextArrayList = null;

		try {
			JSONObject getRegistrationsResponseObject = new JSONObject(rawJson);
			ApplicoLogger.d(LOG_TAG, "Registrations Response : rawJson"+rawJson);
			String errorCode = getRegistrationsResponseObject.getString("errorCode");

			if (errorCode.equals("0")) {
				JSONArray rawUserContextsMapObjArr = getRegistrationsResponseObject.optJSONArray("userContexts");
				userContextArrayList = new ArrayList<UserContext>();

				if(rawUserContextsMapObjArr != null)
				{				
					for (int i = 0; i < rawUserContextsMapObjArr.length(); i++) {

						JSONObject rawUserContextMapObj = rawUserContextsMapObjArr.getJSONObject(i);

						UserContext userContext = new UserContext();


						// All four keys are required in every entry; one entry without them throws
						// and discards the whole list, not only that entry.
						userContext.accountId = rawUserContextMapObj.getString("accountUuid");
						userContext.accountName = rawUserContextMapObj.getString("accountName");
						userContext.active = rawUserContextMapObj.getBoolean("active");
						userContext.userId = rawUserContextMapObj.getString("userUuid");

						userContextArrayList.add(userContext);
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
			userContextArrayList = null;
		}

		return userContextArrayList;

	}


	/**
	 * Follows the same rules as parseGetUserContextsResponseJson: null on any exception or on a
	 * non-"0" errorCode, and an empty list when registrationInfos is absent or not an array.
	 */
	public static ArrayList<Registration> parseGetRegistrationsResponseJson(String rawJson)
	{
		ArrayList<Registration> registrationArrayList = null;

		try {
			JSONObject getRegistrationsResponseObject = new JSONObject(rawJson);
			ApplicoLogger.d(LOG_TAG, "Registrations Response : rawJson"+rawJson);
			String errorCode = getRegistrationsResponseObject.getString("errorCode");

			if (errorCode.equals("0")) {
				JSONArray rawRegistrationIdNameMapObjArr = getRegistrationsResponseObject.optJSONArray("registrationInfos");

				registrationArrayList = new ArrayList<Registration>();

				if(rawRegistrationIdNameMapObjArr != null)
				{
					// The timestamp is taken once before the loop, so every Registration from one
					// response carries the same lastUpdate in epoch milliseconds.
					long lastUpdateTime = new Date().getTime();

					for (int i = 0; i < rawRegistrationIdNameMapObjArr.length(); i++) {

						JSONObject rawRegistrationIdNameMapObj = rawRegistrationIdNameMapObjArr.getJSONObject(i);
						Registration r = new Registration();
						r.setLastUpdate(lastUpdateTime);
						
						// uuid, name, description and imageUrl are all required; a single entry
						// lacking one makes the whole call return null.
						r.setRegistrationId(rawRegistrationIdNameMapObj.getString("uuid"));
						r.setName(rawRegistrationIdNameMapObj.getString("name"));
						r.setDescription(rawRegistrationIdNameMapObj.getString("description"));
						r.setImageUrl(rawRegistrationIdNameMapObj.getString("imageUrl"));

						registrationArrayList.add(r);
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
			registrationArrayList = null;
		}

		return registrationArrayList;

	}

	/**
	 * Unlike the other list parsers, every field of an entry is optional. The list is still built
	 * only for errorCode "0", and it is empty when the assignments array is absent.
	 */
	public static ArrayList<Assignment> parseGetAssignmentsResponseJson(String rawJson) 
	{

		ArrayList<Assignment> assignments = null;

		try {
			JSONObject rawAssignmentsResponseObject = new JSONObject(rawJson);

			String errorCode = rawAssignmentsResponseObject.getString("errorCode");

			if (errorCode.equals("0")) {

				assignments = new ArrayList<Assignment>();
				JSONArray rawAssignmentObject  = rawAssignmentsResponseObject.optJSONArray("assignments");

				if(rawAssignmentObject != null)
				{
					for(int i =0; i < rawAssignmentObject.length(); i++)
					{

						JSONObject currentAssignment = rawAssignmentObject.getJSONObject(i);
						Assignment assignment = new Assignment();
						if(currentAssignment.has("uuid"))
							assignment.setAssignmentId(currentAssignment.getString("uuid"));
						if(currentAssignment.has("type"))
							assignment.setAssignmentType(Assignment.AssignmentType.valueOf(currentAssignment.getString("type")));
						if(currentAssignment.has("status"))
							assignment.setStatus(Assignment.Status.valueOf(currentAssignment.getString("status")));
						if(currentAssignment.has("moduleUuid"))
							assignment.setModuleId(currentAssignment.getString("moduleUuid"));
						if(currentAssignment.has("expirationDate"))
							assignment.setExpirationDate(currentAssignment.getString("expirationDate"));
						if(currentAssignment.has("alternateKey"))
							assignment.setAlternateKey(currentAssignment.getString("alternateKey"));
						// Every parsed assignment gets state 1, whatever its status field says.
						assignment.state = 1;
						assignments.add(assignment);
					}
				}

			}
		}catch (Exception e) {
			e.printStackTrace();
			assignments = null;
		}


		return assignments;
	}

	/**
	 * Returns a Round only when errorCode is "0"; any other code, or any exception, gives null.
	 * quizQuestions stays unset when questionSequence is absent or is not an array.
	 */
	public static Round parseGetRoundsResponseJson(String rawJson,String assignmentId) 
	{

		Round round= null;

		try {
			JSONObject rawGetRoundsObject = new JSONObject(rawJson);
			round = new Round();
			

			
			String errorCode = rawGetRoundsObject.getString("errorCode");
			if (errorCode.equals("0")) {
				round.errorCode=rawGetRoundsObject.getString("errorCode");
				if(rawGetRoundsObject.has("message")){
					round.message=rawGetRoundsObject.getString("message");
				}
				if(rawGetRoundsObject.has("round")){
					// roundNumber must be read before the question loop, because it is copied into
					// every RoundQuestion and AnswerChoice. When "round" is absent, the field's
					// default is copied instead.
					round.roundNumber=rawGetRoundsObject.getInt("round");
				}
				if(rawGetRoundsObject.has("questionSequence")){
					JSONArray  questionSequence= rawGetRoundsObject.optJSONArray("questionSequence");
					if(questionSequence!=null){
						round.quizQuestions= new ArrayList<RoundQuestion>();
						for(int j=0;j<questionSequence.length();j++){
							JSONObject question= questionSequence.getJSONObject(j);
							if(question!=null){
								RoundQuestion roundQuestion= new RoundQuestion();
								roundQuestion.roundNumber=round.roundNumber;
								roundQuestion.assignmentId=assignmentId;
								// optString yields "" when questionUuid is missing, so that
								// question's extra choice id becomes just "i dont know".
								roundQuestion.questionId= question.optString("questionUuid");
								// getJSONArray throws when answerSequence is absent, which sends
								// the whole parse to the catch and returns null.
								JSONArray  answerSequence= question.getJSONArray("answerSequence");
								if(answerSequence!=null){
									roundQuestion.answerChoices= new ArrayList<AnswerChoice>();
									for(int l=0;l<answerSequence.length();l++){ 
										String answerId= answerSequence.getString(l);
										AnswerChoice answerChoice= new AnswerChoice();
										answerChoice.answerId=answerId;
										answerChoice.roundNumber=round.roundNumber;
										answerChoice.questionId=roundQuestion.questionId;
										roundQuestion.answerChoices.add(answerChoice);
									}
									AnswerChoice anschoice= new AnswerChoice();
									// The answer ids keep answerSequence order, and the synthetic
									// choice comes last: question q1 with answers a and b yields
									// the ids a, b and "q1i dont know".
									anschoice.answerId=roundQuestion.questionId+"i dont know";
									anschoice.roundNumber=round.roundNumber;
									anschoice.questionId=roundQuestion.questionId;
									roundQuestion.answerChoices.add(anschoice);

								} 
								
							
								round.quizQuestions.add(roundQuestion);
								
							}
						}

					} 
				}
			} else {
				round = null;
			}
		}catch (Exception e) {
			e.printStackTrace();
			round = null;
		}


		return round;
	}

	/**
	 * getJSONArray makes curriculumInfoList required, and the returned array keeps the input
	 * order. Null is returned on any exception, including a later type mismatch in one entry.
	 */
	public static Curriculum[] parseCurriculumJson(String rawJson)
	{
		Curriculum[] curriculum = null;
		try{
			JSONObject rawJsonObject = new JSONObject(rawJson);

			JSONArray rawCurriculumArray  = rawJsonObject.getJSONArray("curriculumInfoList");

			curriculum = new Curriculum[ rawCurriculumArray.length()];
			for(int i =0; i < rawCurriculumArray.length(); i++)
			{
				JSONObject currentCurriculum = rawCurriculumArray.getJSONObject(i);
				Curriculum c = new Curriculum();
				if(currentCurriculum.has("id"))
					c.curriculumId = currentCurriculum.getString("id");
				if(currentCurriculum.has("module"))
					c.isModule = currentCurriculum.getBoolean("module");
				if(currentCurriculum.has("name"))
					c.name = currentCurriculum.getString("name");
				if(currentCurriculum.has("description"))
					c.description = currentCurriculum.getString("description");
				if(currentCurriculum.has("parentId"))
				{
					// id is read above first, because a parentId that is null or the text "null"
					// falls back to this entry's own id, so a root entry points to itself.
					c.parentId = currentCurriculum.getString("parentId");
					if((c.parentId == null) || (c.parentId.equals("null")))
						c.parentId = c.curriculumId;
				}
				if(currentCurriculum.has("alternateKey"))
					c.curriculumKey = currentCurriculum.getString("alternateKey");
					
				curriculum[i] = c;
			}

			// add in a cheesy double loop to add metadata 
			for(Curriculum currentCurriculum : curriculum)
			{
				// A non-module gets hasAssignments set when any entry naming it as parent is a
				// module, and the search stops at the first such child. For example, A
				// (non-module, id 1) and B (module, parentId 1) mark A. Since roots point to
				// themselves and are not modules, self-matches never set the flag. The cost grows
				// with the square of the list length.
				if(currentCurriculum.isModule == false)
				{
					// check if its got assignments
					for(Curriculum childCurriculum : curriculum)
					{
						if(childCurriculum.parentId != null && childCurriculum.parentId.equals(currentCurriculum.curriculumId))
						{
							if(childCurriculum.isModule){
								currentCurriculum.hasAssignments=true;
								break;
							}
						}
					}
				}
			}

		} catch (Exception e){
			e.printStackTrace();
			curriculum = null;
		}
		return curriculum;
	}

	/**
	 * Every field is optional. introduction, question, explanation, moreInfo and answer text pass
	 * through HtmlUtil.processRawHtml with the given context, while name, description and
	 * sharedIntroduction are stored as read. Any exception, including one thrown by
	 * processRawHtml, makes the result null.
	 */
	public static com.telnelio.data.entity.Module parseModuleJson(String rawJson, String moduleId, Context context)
	{
		com.telnelio.data.entity.Module module = null;

		try {
			JSONObject rawModuleJson = new JSONObject(rawJson);
			module = new com.telnelio.data.entity.Module();

			// set other properties
			if(rawModuleJson.has("name")){
				String actualName = rawModuleJson.getString("name");
				module.name = actualName;
			}
			if(rawModuleJson.has("description")){
				module.description = rawModuleJson.getString("description");
			}
			if(rawModuleJson.has("introduction")){
				String html =rawModuleJson.getString("introduction");
				module.introduction = HtmlUtil.processRawHtml(context,html);
			}
			
			if(rawModuleJson.has("resourceZipUri")){
				module.zipUrl = rawModuleJson.getString("resourceZipUri");
			}
			
			if(rawModuleJson.has("hideQuestionIntroImages")){
				// Only the integer 1 sets the flag. Any other number clears it, and an absent key
				// leaves the field at its default.
				int val = rawModuleJson.getInt("hideQuestionIntroImages");
				if(val == 1){
					module.hide_question_intro_images = true;
				}else{
					module.hide_question_intro_images = false;
				}
			}

			if(rawModuleJson.has("questions")){
				module.questions = new ArrayList<Question>();
				JSONArray questionsArray = rawModuleJson.getJSONArray("questions");
				ApplicoLogger.d(LOG_TAG, questionsArray.length()+" questions to parse");
				for(int q = 0; q < questionsArray.length(); q++){
					ApplicoLogger.d(LOG_TAG, "started parsing "+(q+1)+" of "+questionsArray.length()+" questions");
					JSONObject currentQuestionJson = questionsArray.getJSONObject(q);
					Question current = new Question();
					// Every question is tagged with the caller's moduleId, not with any id from
					// the JSON.
					current.moduleId = moduleId;
					if(currentQuestionJson.has("question")){
						String html = currentQuestionJson.getString("question");
						current.question = HtmlUtil.processRawHtml(context,html);
					}
					if(currentQuestionJson.has("explanation")){
						current.explanation = HtmlUtil.processRawHtml(context,currentQuestionJson.getString("explanation"));
					}
					if(currentQuestionJson.has("introduction")){
						String html = currentQuestionJson.getString("introduction");
						current.introduction = HtmlUtil.processRawHtml(context,html);
					}
					// uuid is read before the answers, because each answer and the synthetic
					// choice copy current.questionId.
					if(currentQuestionJson.has("uuid")){
						current.questionId = currentQuestionJson.getString("uuid");
					}	
					if(currentQuestionJson.has("moreInfo")){
						current.moreInfo = HtmlUtil.processRawHtml(context,currentQuestionJson.getString("moreInfo"));
					}
					if(currentQuestionJson.has("sharedIntroduction")){
						current.sharedIntroduction = currentQuestionJson.getString("sharedIntroduction");
					}
					if(currentQuestionJson.has("answers")){
						current.answers = new ArrayList<Answer>();
						JSONArray answersArray = currentQuestionJson.getJSONArray("answers");
						for(int a = 0; a < answersArray.length(); a++){
							ApplicoLogger.d(LOG_TAG, "started parsing "+(a+1)+" of "+answersArray.length()+" answers");
							JSONObject currentAnswerArray = answersArray.getJSONObject(a);
							Answer currentAnswer = new Answer();	
							if(currentAnswerArray.has("correct")){
								currentAnswer.isCorrect = currentAnswerArray.getBoolean("correct");
							}
							if(currentAnswerArray.has("answer")){
								currentAnswer.text = HtmlUtil.processRawHtml(context, currentAnswerArray.getString("answer"));
							}
							if(currentAnswerArray.has("uuid")){
								currentAnswer.answerId = currentAnswerArray.getString("uuid");
							}

							currentAnswer.questionId = current.questionId;
							current.answers.add(currentAnswer);
							ApplicoLogger.d(LOG_TAG, "finished parsing "+(a+1)+" of "+answersArray.length()+" answers");
						}
						
						// extra "i don't know" choice appended to every question
						Answer idk = new Answer();
						idk.questionId=current.questionId;
						// For question q1 the id is "q1i dont know"; createQuestionAnswers detects
						// the suffix and sends null in its place. This choice is added only when
						// the question has an answers array.
						idk.answerId=current.questionId +"i dont know";
						idk.text="R.string.answer_i_dont_know_txt";
						idk.isCorrect=false;
						current.answers.add(idk);
					}

					module.questions.add(current);
					ApplicoLogger.d(LOG_TAG, "finished parsing "+(q+1)+" of "+questionsArray.length()+" questions");
				}
			}
		}catch (Exception e){
			e.printStackTrace();
			module = null;
		}
		return module;
	}

	
	/**
	 * Returns a list only when a questions array exists; when it is absent, or on any exception,
	 * the result is null. A non-object entry still adds an empty ReviewResult. Because
	 * resultSequence is read with optJSONArray, a missing one gives null, and its length() call
	 * then throws, making the whole result null.
	 */
	public static ArrayList<ReviewResult> parseReviewResult(String rawJson,String assignmentid){
		ApplicoLogger.d(LOG_TAG,"parseReviewResult rawJson : "+ rawJson );
        ArrayList<ReviewResult> list = new ArrayList<ReviewResult>();

        try{
			JSONObject rawReviewResultJson= new JSONObject(rawJson);
			JSONArray reviewquestionarr= rawReviewResultJson.optJSONArray("questions");

			if(reviewquestionarr!=null){
				for(int i=0;i<reviewquestionarr.length();i++){
					JSONObject reviewquestion= reviewquestionarr.optJSONObject(i);
					ReviewResult reviewresult= new ReviewResult();

					if(reviewquestion!=null){
						reviewresult.assignmentId= assignmentid;
						reviewresult.reviewResultQuestionId=reviewquestion.getString("questionUuid");
						JSONArray resultsarr= reviewquestion.optJSONArray("resultSequence");

						reviewresult.resultSequences= new ArrayList<ResultSequence>();
						for(int j=0;j<resultsarr.length();j++){
							ResultSequence res=  new ResultSequence();
							res.assignmentId=assignmentid;
							res.questionId=reviewresult.reviewResultQuestionId;
							res.resultSequence=resultsarr.getString(j);
							reviewresult.resultSequences.add(res);

						}

					}
					list.add(reviewresult);

				}
			return list;
			}
		}catch(Exception e){
			Log.e(LOG_TAG,Log.getStackTraceString(e));
			return null;
		}
	 return null;	
	}
	
	/**
	 * Writes one JSON object per round question, in list order, and returns the array as a string;
	 * an empty list gives "[]". An element whose put throws JSONException is logged and left out,
	 * while the others are kept.
	 */
	public static String createQuestionAnswers(List<RoundQuestion> roundQuestions)
	{
		String rawQuestionAnswersJson;
		JSONArray questionAnswersArray = new JSONArray();
		
		for(RoundQuestion roundQuestion: roundQuestions){
			JSONObject questionAnswerElement;
			
			try{
				
				questionAnswerElement = new JSONObject();
				questionAnswerElement.put("questionUuid", roundQuestion.questionId);
				questionAnswerElement.put("confidence", roundQuestion.confidence);
				// The synthetic "i dont know" choices go out as an explicit JSON null, for example
				// "q1i dont know" becomes null. A null id is passed to put as is, and org.json's
				// put with a null value omits the key instead.
				if (roundQuestion.firstAnswerId!=null && roundQuestion.firstAnswerId.endsWith("i dont know") )
					questionAnswerElement.put("firstAnswerUuid", JSONObject.NULL);
				else
					questionAnswerElement.put("firstAnswerUuid", roundQuestion.firstAnswerId);
				
				if (roundQuestion.secondAnswerId!=null && roundQuestion.secondAnswerId.endsWith("i dont know") )
					questionAnswerElement.put("secondAnswerUuid", JSONObject.NULL);
				else
					questionAnswerElement.put("secondAnswerUuid", roundQuestion.secondAnswerId);
				
				
				questionAnswerElement.put("questionSeconds", roundQuestion.getQuestionSeconds());
				questionAnswerElement.put("reviewSeconds", roundQuestion.getReviewQuestionSeconds());
				
				
				Object questionAnswerTimestamp = roundQuestion.getQuestionAnswerTimestamp();
				// JSONObject.NULL is substituted so that a missing timestamp still writes the key
				// with an explicit null instead of dropping it.
				questionAnswerTimestamp = questionAnswerTimestamp == null ? JSONObject.NULL: questionAnswerTimestamp;
				questionAnswerElement.put("questionTimestamp", questionAnswerTimestamp);
				
				Object questionReviewTimestamp = roundQuestion.getQuestionReviewTimestamp();
				questionReviewTimestamp = questionReviewTimestamp == null ? JSONObject.NULL: questionReviewTimestamp;
				questionAnswerElement.put("reviewTimestamp", questionReviewTimestamp);

				
				questionAnswersArray.put(questionAnswerElement);
			}catch(JSONException e){
				ApplicoLogger.e(LOG_TAG, e.getMessage());
			}
			
		}
		
		rawQuestionAnswersJson = questionAnswersArray.toString();
		
		return rawQuestionAnswersJson;
	}
	
	
	
	/**
	 * Never returns null. A fresh result comes back even when the text fails to parse, and the opt
	 * getters supply false, "" or 0 for absent keys.
	 */
	public static PutRoundResult parsePutRoundResultJson(String rawJson)
	{
		PutRoundResult putRoundResult;
		
		putRoundResult = new PutRoundResult();
		try{
			JSONObject jsonResult = new JSONObject(rawJson);
			ApplicoLogger.d(LOG_TAG, "putround jsonResult"+jsonResult);
			putRoundResult.isComplete = jsonResult.optBoolean("complete");
			putRoundResult.errorCode = jsonResult.optString("errorCode");
			putRoundResult.nextRound = jsonResult.optInt("nextRound");
			JSONObject assignmentProgress = jsonResult.optJSONObject("assignmentProgress");
			if(assignmentProgress != null){
				putRoundResult.totalLearningUnitCount = assignmentProgress.optInt("totalLearningUnitCount");
				putRoundResult.twiceCorrectCount = assignmentProgress.optInt("twiceCorrectCount");
				putRoundResult.onceCorrectCount = assignmentProgress.optInt("onceCorrectCount");
				putRoundResult.unseenCount = assignmentProgress.optInt("unseenCount");
				
				int informedCount = assignmentProgress.optInt("informedCount");
				int notSureCount = assignmentProgress.optInt("notSureCount");
				int uninformedCount = assignmentProgress.optInt("uninformedCount");
				
				// Three status counters are summed into one figure: informed 2, notSure 1 and
				// uninformed 3 give an inProgressCount of 6. A missing counter counts as 0.
				putRoundResult.inProgressCount = informedCount + notSureCount + uninformedCount;
				
				putRoundResult.misinformedCount = assignmentProgress.optInt("misinformedCount");
				// The boolean is stored as 1 or 0, and a missing key counts as false, giving 0.
				if(assignmentProgress.optBoolean("algorithmRequiresTwiceCorrect")){
					putRoundResult.algorithmRequiresTwiceCorrect = 1;
				}else{
					putRoundResult.algorithmRequiresTwiceCorrect = 0;
				}
			}
			
		}
		catch(JSONException e){
			ApplicoLogger.d(LOG_TAG,e.getMessage());
		}
		
		return putRoundResult;
				
		
	}
	
	/**
	 * Always returns an object. When the keys are absent, errorCode reads as 0 and refresherId as
	 * "". When the text does not parse, both fields keep whatever the new object starts with.
	 */
	public static CreateRefresherResult parseCreateRefresherResult(String rawJson)
	{
		CreateRefresherResult createRefresherResult = new CreateRefresherResult();
		try{
			JSONObject jsonResult = new JSONObject(rawJson);
			createRefresherResult.errorCode = jsonResult.optInt("errorCode");
			createRefresherResult.refresherId = jsonResult.optString("refresherUuid");
		}catch(JSONException e){
			ApplicoLogger.d(LOG_TAG, e.getMessage());
		}
		
		return createRefresherResult;
	}
}
