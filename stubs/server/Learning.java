// Stands in for the app's REST server, which can't be had here. This file is that stand-in's data
// and learning engine: it reads the seed file, keeps the catalogue (accounts, users, courses,
// curricula, questions) and the mutable state (assignments, rounds, answers), grades answers from
// the answer key, tracks mastery and progress, and renders the JSON shapes the app's data/rest
// classes read (Gson maps JSON keys to their Java field names).
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Pattern;

final class Learning {

    // ---------------------------------------------------------------- seed file shapes

    static final class Seed {
        String sharedSecret;
        int roundSize = 4;
        List<SeedAccount> accounts;
        List<SeedUser> users;
        List<SeedCourse> courses;
        List<SeedNode> curricula;
        List<SeedAssignment> assignments;
    }

    static final class SeedAccount {
        String key, name, parentKey;
        List<String> features;
    }

    static final class SeedUser {
        String username, password, firstName, lastName, email;
        List<SeedContext> contexts;
    }

    static final class SeedContext {
        String accountKey, userKey;
        List<String> courses;
    }

    static final class SeedCourse {
        String key, name, description, accountKey, startTimestamp;
        boolean image, showCertificate;
        List<SeedCourseCurriculum> curricula;
    }

    static final class SeedCourseCurriculum {
        String key, curriculumKey;
        String assignmentType = "Learning";
        boolean autoAssign = true;
    }

    /** A curriculum node: a module when it has questions, otherwise a composite (curriculum, chapter). */
    static final class SeedNode {
        String key, name, descriptionRc, introductionRc;
        int version = 1;
        List<SeedNode> children;
        List<SeedQuestion> questions;

        boolean isModule() {
            return questions != null;
        }
    }

    static final class SeedQuestion {
        String key, name, questionRc, introductionRc, explanationRc, moreInformationRc;
        boolean modalIntroduction;
        List<SeedAnswer> answers;
    }

    static final class SeedAnswer {
        String key, text;
        boolean correct;
    }

    static final class SeedAssignment {
        String key, userKey, moduleKey, type, created;
        /** question key -> earlier answers, one per round, each "Confidence:Correctness". */
        Map<String, List<String>> history;
    }

    // ---------------------------------------------------------------- mutable state

    static final class Assignment {
        String key, userKey, moduleKey, courseKey, type, status, created, completed;
        long seq;
        int lastRoundNumber;
        final Map<String, QState> states = new LinkedHashMap<String, QState>();
        final List<Round> rounds = new ArrayList<Round>();
    }

    /** What one user knows of one question within one assignment. */
    static final class QState {
        int sureCorrect;
        String confidence, correctness;
        final List<Hist> history = new ArrayList<Hist>();
    }

    static final class Hist {
        int roundNumber, quizSeconds, reviewSeconds;
        String confidence, correctness;
    }

    static final class Round {
        long id;
        int number;
        Assignment assignment;
        final List<RQ> questions = new ArrayList<RQ>();
    }

    static final class RQ {
        long id;
        Round round;
        SeedQuestion question;
        int displayOrder;
        final List<RA> answers = new ArrayList<RA>();
        boolean answered;
        String confidence, correctness, signature;
        int quizSeconds, reviewSeconds;
        Map<String, Object> reply;
        Hist hist;
    }

    static final class RA {
        long id;
        SeedAnswer answer;
        int displayOrder;
        boolean selected;
    }

    /** A refusal with an HTTP status; StubServer turns it into a JSON error body. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static final Set<String> TYPES = new HashSet<String>(Arrays.asList("Learning", "Refresher", "Assessment", "TimedAssessment"));
    static final Set<String> CONFIDENCES = new HashSet<String>(Arrays.asList("PartSure", "Sure", "NotSure", "OneAnswerPartSure"));
    static final Set<String> CORRECTNESS = new HashSet<String>(Arrays.asList("Incorrect", "Correct", "PartiallyCorrect", "NoAnswerSelected"));
    static final Pattern KEY = Pattern.compile("[A-Za-z0-9_-]+");
    static final String LOCALE = "en-US";
    static final String FEATURE_ONE_ANSWER = "oneAnswerPartiallySure";

    // ---------------------------------------------------------------- catalogue and indexes

    final Seed seed;
    final String api;
    final Map<String, SeedAccount> accounts = new LinkedHashMap<String, SeedAccount>();
    final Map<String, SeedUser> usersByName = new LinkedHashMap<String, SeedUser>();
    final Map<String, SeedContext> contexts = new LinkedHashMap<String, SeedContext>();
    final Map<String, SeedUser> userOfContext = new HashMap<String, SeedUser>();
    final Map<String, SeedCourse> courses = new LinkedHashMap<String, SeedCourse>();
    final Map<String, SeedCourseCurriculum> courseCurricula = new LinkedHashMap<String, SeedCourseCurriculum>();
    final Map<String, SeedCourse> courseOfCc = new HashMap<String, SeedCourse>();
    final Map<String, SeedNode> nodes = new LinkedHashMap<String, SeedNode>();
    final Map<String, SeedNode> parents = new HashMap<String, SeedNode>();
    final Map<String, SeedQuestion> questions = new LinkedHashMap<String, SeedQuestion>();
    final Map<String, SeedAnswer> answers = new HashMap<String, SeedAnswer>();
    final Map<String, SeedQuestion> questionOfAnswer = new HashMap<String, SeedQuestion>();

    final Map<String, Assignment> assignments = new LinkedHashMap<String, Assignment>();
    final Map<Long, Round> rounds = new HashMap<Long, Round>();
    final Map<Long, RQ> roundQuestions = new HashMap<Long, RQ>();
    private long nextRoundId = 1001, nextQuestionId = 20001, nextAnswerId = 300001, nextSeq = 1;
    private int nextAssignment = 1;
    private final String masteredMessage = masteredMessage();

    private Learning(Seed seed, String api) {
        this.seed = seed;
        this.api = api;
    }

    static Learning load(Path seedFile, String api) throws IOException {
        String text = new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8);
        Seed seed = new Gson().fromJson(text, Seed.class);
        if (seed == null)
            throw new IllegalArgumentException("empty seed file " + seedFile);
        Learning l = new Learning(seed, api);
        l.index();
        return l;
    }

    private static <T> List<T> list(List<T> l) {
        return l == null ? Collections.<T>emptyList() : l;
    }

    private static String key(String k, String what) {
        if (k == null || !KEY.matcher(k).matches())
            throw new IllegalArgumentException("seed: " + what + " key must match [A-Za-z0-9_-]+: " + k);
        return k;
    }

    private static <V> void putNew(Map<String, V> map, String k, V v, String what) {
        if (map.put(key(k, what), v) != null)
            throw new IllegalArgumentException("seed: duplicate " + what + " key " + k);
    }

    private void index() {
        if (seed.sharedSecret == null || seed.sharedSecret.isEmpty())
            throw new IllegalArgumentException("seed: sharedSecret is required");
        if (seed.roundSize < 1)
            throw new IllegalArgumentException("seed: roundSize must be at least 1");
        for (SeedAccount a : list(seed.accounts))
            putNew(accounts, a.key, a, "account");
        for (SeedNode root : list(seed.curricula))
            indexNode(root, null);
        for (SeedCourse c : list(seed.courses)) {
            putNew(courses, c.key, c, "course");
            if (c.accountKey != null && !accounts.containsKey(c.accountKey))
                throw new IllegalArgumentException("seed: course " + c.key + " names unknown account " + c.accountKey);
            for (SeedCourseCurriculum cc : list(c.curricula)) {
                putNew(courseCurricula, cc.key, cc, "course-curriculum");
                courseOfCc.put(cc.key, c);
                SeedNode root = nodes.get(cc.curriculumKey);
                if (root == null || parents.containsKey(root.key) || root.isModule())
                    throw new IllegalArgumentException("seed: course-curriculum " + cc.key + " must name a top-level curriculum");
                if (!TYPES.contains(cc.assignmentType))
                    throw new IllegalArgumentException("seed: bad assignmentType " + cc.assignmentType);
            }
        }
        for (SeedUser u : list(seed.users)) {
            if (u.username == null || u.password == null || usersByName.put(u.username, u) != null)
                throw new IllegalArgumentException("seed: users need a unique username and a password");
            for (SeedContext c : list(u.contexts)) {
                putNew(contexts, c.userKey, c, "user");
                userOfContext.put(c.userKey, u);
                if (!accounts.containsKey(c.accountKey))
                    throw new IllegalArgumentException("seed: user " + u.username + " names unknown account " + c.accountKey);
                for (String ck : list(c.courses))
                    if (!courses.containsKey(ck))
                        throw new IllegalArgumentException("seed: user " + c.userKey + " names unknown course " + ck);
            }
        }
        String now = timestamp(System.currentTimeMillis());
        for (SeedAssignment s : list(seed.assignments)) {
            SeedNode module = nodes.get(s.moduleKey);
            if (module == null || !module.isModule() || !contexts.containsKey(s.userKey) || !TYPES.contains(s.type))
                throw new IllegalArgumentException("seed: assignment " + s.key + " needs a known module, user and type");
            if (assignments.containsKey(key(s.key, "assignment")))
                throw new IllegalArgumentException("seed: duplicate assignment key " + s.key);
            Assignment a = newAssignment(s.key, s.userKey, module, s.type, s.created != null ? s.created : now);
            if (s.history != null)
                for (Map.Entry<String, List<String>> e : s.history.entrySet()) {
                    QState st = a.states.get(e.getKey());
                    if (st == null)
                        throw new IllegalArgumentException("seed: assignment " + s.key + " history names a question not in its module: " + e.getKey());
                    int round = 0;
                    for (String entry : e.getValue()) {
                        String[] cc = entry.split(":");
                        if (cc.length != 2 || !CONFIDENCES.contains(cc[0]) || !CORRECTNESS.contains(cc[1]))
                            throw new IllegalArgumentException("seed: history entry must be Confidence:Correctness, got " + entry);
                        record(st, ++round, cc[0], cc[1], 0);
                        a.lastRoundNumber = Math.max(a.lastRoundNumber, round);
                    }
                }
            settleStatus(a, s.created != null ? s.created : now);
        }
        // Course-curricula with autoAssign give every enrolled user an assignment on each module.
        for (SeedContext c : contexts.values())
            for (String ck : list(c.courses))
                for (SeedCourseCurriculum cc : list(courses.get(ck).curricula)) {
                    if (!cc.autoAssign)
                        continue;
                    for (SeedNode m : modulesUnder(nodes.get(cc.curriculumKey)))
                        if (assignmentsOf(c.userKey, m.key).isEmpty())
                            newAssignment("auto-" + c.userKey + "-" + m.key, c.userKey, m, cc.assignmentType, now);
                }
    }

    private void indexNode(SeedNode n, SeedNode parent) {
        putNew(nodes, n.key, n, "curriculum");
        if (n.name == null)
            throw new IllegalArgumentException("seed: curriculum " + n.key + " needs a name");
        if (parent != null)
            parents.put(n.key, parent);
        if (n.isModule()) {
            if (n.children != null && !n.children.isEmpty())
                throw new IllegalArgumentException("seed: module " + n.key + " cannot have children");
            if (n.questions.isEmpty())
                throw new IllegalArgumentException("seed: module " + n.key + " needs questions");
            for (SeedQuestion q : n.questions) {
                putNew(questions, q.key, q, "question");
                if (q.name == null)
                    q.name = q.key;
                int i = 0, correct = 0;
                for (SeedAnswer a : list(q.answers)) {
                    i++;
                    if (a.key == null)
                        a.key = q.key + "-a" + i;
                    putNew(answers, a.key, a, "answer");
                    questionOfAnswer.put(a.key, q);
                    if (a.correct)
                        correct++;
                }
                if (i < 2 || correct != 1)
                    throw new IllegalArgumentException("seed: question " + q.key + " needs two or more answers, exactly one correct");
            }
        } else {
            for (SeedNode c : list(n.children))
                indexNode(c, n);
        }
    }

    // ---------------------------------------------------------------- look-ups

    SeedNode root(SeedNode n) {
        while (parents.containsKey(n.key))
            n = parents.get(n.key);
        return n;
    }

    List<SeedNode> modulesUnder(SeedNode n) {
        List<SeedNode> out = new ArrayList<SeedNode>();
        if (n.isModule())
            out.add(n);
        else
            for (SeedNode c : list(n.children))
                out.addAll(modulesUnder(c));
        return out;
    }

    int questionCount(SeedNode n) {
        int count = 0;
        for (SeedNode m : modulesUnder(n))
            count += m.questions.size();
        return count;
    }

    SeedNode moduleOf(Assignment a) {
        return nodes.get(a.moduleKey);
    }

    /** True when one of the person's contexts is enrolled in a course whose curriculum holds the node. */
    boolean canSee(SeedUser person, SeedNode n) {
        return courseFor(person, n) != null;
    }

    SeedCourse courseFor(SeedUser person, SeedNode n) {
        String rootKey = root(n).key;
        for (SeedContext c : list(person.contexts))
            for (String ck : list(c.courses))
                for (SeedCourseCurriculum cc : list(courses.get(ck).curricula))
                    if (cc.curriculumKey.equals(rootKey))
                        return courses.get(ck);
        return null;
    }

    boolean enrolled(SeedUser person, String courseKey) {
        for (SeedContext c : list(person.contexts))
            if (list(c.courses).contains(courseKey))
                return true;
        return false;
    }

    boolean featureOn(String userKey, String feature) {
        SeedContext c = contexts.get(userKey);
        return c != null && list(accounts.get(c.accountKey).features).contains(feature);
    }

    /** The user's assignments on a module, newest first (the order the app wants). */
    List<Assignment> assignmentsOf(String userKey, String moduleKey) {
        List<Assignment> out = new ArrayList<Assignment>();
        for (Assignment a : assignments.values())
            if (a.userKey.equals(userKey) && a.moduleKey.equals(moduleKey))
                out.add(0, a);
        return out;
    }

    static boolean isAssessment(Assignment a) {
        return a.type.equals("Assessment") || a.type.equals("TimedAssessment");
    }

    static String timestamp(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    // ---------------------------------------------------------------- assignments and progress

    Assignment newAssignment(String key, String userKey, SeedNode module, String type, String created) {
        Assignment a = new Assignment();
        a.key = key;
        a.userKey = userKey;
        a.moduleKey = module.key;
        a.type = type;
        a.created = created;
        a.status = "NOT_STARTED";
        a.seq = nextSeq++;
        SeedCourse course = courseFor(userOfContext.get(userKey), module);
        a.courseKey = course == null ? null : course.key;
        for (SeedQuestion q : module.questions)
            a.states.put(q.key, new QState());
        assignments.put(key, a);
        return a;
    }

    String newAssignmentKey() {
        String k;
        do {
            k = "asg-" + (nextAssignment++);
        } while (assignments.containsKey(k));
        return k;
    }

    /**
     * Mastery rule: a question is mastered once answered "Sure" and correct twice; a "Sure" but
     * wrong answer (misinformed) starts the count again. Mastered questions are not asked again.
     */
    static void record(QState st, int roundNumber, String confidence, String correctness, int seconds) {
        if (st.sureCorrect < 2) {
            if (confidence.equals("Sure") && correctness.equals("Correct"))
                st.sureCorrect++;
            else if (confidence.equals("Sure"))
                st.sureCorrect = 0;
        }
        st.confidence = confidence;
        st.correctness = correctness;
        Hist h = new Hist();
        h.roundNumber = roundNumber;
        h.confidence = confidence;
        h.correctness = correctness;
        h.quizSeconds = seconds;
        st.history.add(h);
    }

    /** unseen, mastered, onceCorrect, misinformed, uninformed, notSure or informed. */
    static String bucket(QState st) {
        if (st.history.isEmpty())
            return "unseen";
        if (st.sureCorrect >= 2)
            return "mastered";
        String c = st.confidence, r = st.correctness;
        if (c.equals("Sure"))
            return r.equals("Correct") ? "onceCorrect" : "misinformed";
        if (c.equals("NotSure"))
            return "uninformed";
        // Partly sure: the right answer among those picked is "informed", otherwise "notSure".
        return (r.equals("Correct") || r.equals("PartiallyCorrect")) ? "informed" : "notSure";
    }

    static final class Counts {
        int total, answered, unseen, mastered, onceCorrect, misinformed, uninformed, notSure, informed;
    }

    static Counts counts(Assignment a) {
        Counts c = new Counts();
        for (QState st : a.states.values()) {
            c.total++;
            if (!st.history.isEmpty())
                c.answered++;
            String b = bucket(st);
            if (b.equals("unseen")) c.unseen++;
            else if (b.equals("mastered")) c.mastered++;
            else if (b.equals("onceCorrect")) c.onceCorrect++;
            else if (b.equals("misinformed")) c.misinformed++;
            else if (b.equals("uninformed")) c.uninformed++;
            else if (b.equals("notSure")) c.notSure++;
            else c.informed++;
        }
        return c;
    }

    static boolean complete(Assignment a) {
        Counts c = counts(a);
        return isAssessment(a) ? c.answered == c.total : c.mastered == c.total;
    }

    static int completed(Assignment a, Counts c) {
        return isAssessment(a) ? c.answered : c.mastered;
    }

    static int percentage(Assignment a, Counts c) {
        return c.total == 0 ? 100 : completed(a, c) * 100 / c.total;
    }

    static String algorithm(Assignment a) {
        return isAssessment(a) ? "AllAnswered" : "TwiceCorrect";
    }

    private static void settleStatus(Assignment a, String when) {
        if (complete(a)) {
            a.status = "COMPLETED";
            if (a.completed == null)
                a.completed = when;
        } else if (counts(a).answered > 0) {
            a.status = "IN_PROGRESS";
        }
    }

    /**
     * POST /assignments/{key}/refreshers. The app passes the module's Learning assignment; a
     * refresher is a new assignment on the same module in which every question starts unseen. An
     * open refresher is returned as it is, so the doubled request does not make two.
     */
    Assignment refresher(Assignment given, boolean[] created) {
        Assignment learning = null;
        for (Assignment a : assignmentsOf(given.userKey, given.moduleKey)) {
            if (a.type.equals("Refresher") && !a.status.equals("COMPLETED")) {
                created[0] = false;
                return a;
            }
            if (a.type.equals("Learning"))
                learning = a;
        }
        if (learning == null)
            throw new Fail(409, "module " + given.moduleKey + " has no Learning assignment to refresh");
        if (!learning.status.equals("COMPLETED"))
            throw new Fail(409, "assignment " + learning.key + " is not completed yet; finish it before a refresher");
        Assignment r = newAssignment(newAssignmentKey(), given.userKey, moduleOf(given), "Refresher", timestamp(System.currentTimeMillis()));
        r.status = "IN_PROGRESS";
        created[0] = true;
        return r;
    }

    // ---------------------------------------------------------------- rounds

    private static final List<String> PRIORITY = Arrays.asList("misinformed", "notSure", "uninformed", "informed", "onceCorrect", "unseen");

    Round newRound(Assignment a) {
        SeedNode module = moduleOf(a);
        List<SeedQuestion> picked = new ArrayList<SeedQuestion>();
        if (isAssessment(a)) {
            picked.addAll(module.questions);
        } else {
            // Not yet mastered questions, the weakest first, then cut to the round size.
            for (String b : PRIORITY)
                for (SeedQuestion q : module.questions)
                    if (bucket(a.states.get(q.key)).equals(b))
                        picked.add(q);
            if (picked.size() > seed.roundSize)
                picked = new ArrayList<SeedQuestion>(picked.subList(0, seed.roundSize));
            final List<SeedQuestion> order = module.questions;
            Collections.sort(picked, (x, y) -> order.indexOf(x) - order.indexOf(y));
        }
        Round r = new Round();
        r.id = nextRoundId++;
        r.number = ++a.lastRoundNumber;
        r.assignment = a;
        int order = 0;
        for (SeedQuestion q : picked) {
            RQ rq = new RQ();
            rq.id = nextQuestionId++;
            rq.round = r;
            rq.question = q;
            rq.displayOrder = ++order;
            int n = q.answers.size();
            // The answers are shown in a different order each round.
            for (int i = 0; i < n; i++) {
                RA ra = new RA();
                ra.id = nextAnswerId++;
                ra.answer = q.answers.get((i + r.number + order) % n);
                ra.displayOrder = i + 1;
                rq.answers.add(ra);
            }
            r.questions.add(rq);
            roundQuestions.put(rq.id, rq);
        }
        a.rounds.add(r);
        rounds.put(r.id, r);
        return r;
    }

    static boolean needsReview(RQ q) {
        return !"Correct".equals(q.correctness) || "OneAnswerPartSure".equals(q.confidence);
    }

    /**
     * GET current-round: the open round while it has unanswered questions; once all are answered
     * the same round (for its review) until the review is done or skipped, then a new round of
     * the questions not yet mastered. A round with nothing to review (all answered right) is
     * only left when the app skips its review. A finished assignment keeps returning its last round.
     */
    Round currentRound(Assignment a, boolean skipReview) {
        Round last = a.rounds.isEmpty() ? null : a.rounds.get(a.rounds.size() - 1);
        boolean done = complete(a);
        if (last == null) {
            if (!done)
                return newRound(a);
            // Finished before any round was held here (seeded): an empty closing round.
            Round r = new Round();
            r.id = nextRoundId++;
            r.number = Math.max(1, a.lastRoundNumber);
            r.assignment = a;
            a.rounds.add(r);
            rounds.put(r.id, r);
            return r;
        }
        for (RQ q : last.questions)
            if (!q.answered)
                return last;
        if (done || isAssessment(a))
            return last;
        if (!skipReview) {
            boolean reviewed = false;
            for (RQ q : last.questions) {
                if (needsReview(q) && q.reviewSeconds <= 0)
                    return last;
                reviewed |= needsReview(q);
            }
            if (!reviewed)
                return last;
        }
        return newRound(a);
    }

    // ---------------------------------------------------------------- answers

    /**
     * PUT /rounds/{roundId}/questions/{questionId}/response. A first answer is graded from the
     * answer key; the same answer sent again returns the stored reply (the app sends every request
     * twice); a later PUT of an answered question is its review and records the review time.
     */
    Map<String, Object> answer(RQ rq, JsonObject body) {
        Assignment a = rq.round.assignment;
        List<long[]> given = new ArrayList<long[]>();
        JsonElement list = body.get("answerList");
        if (list != null && list.isJsonArray())
            for (JsonElement e : (JsonArray) list) {
                JsonObject o = e.getAsJsonObject();
                if (!o.has("answerId") || !o.has("confidence"))
                    throw new Fail(400, "each answerList entry needs answerId and confidence");
                given.add(new long[]{o.get("answerId").getAsLong(), o.get("confidence").getAsInt()});
            }
        Collections.sort(given, (x, y) -> Long.compare(x[0], y[0]));
        StringBuilder sig = new StringBuilder();
        for (long[] g : given)
            sig.append(g[0]).append(':').append(g[1]).append(';');
        int reviewSeconds = intOf(body, "reviewSeconds");

        if (rq.answered) {
            boolean review = reviewSeconds > 0 || !body.has("answerDate");
            if (!review) {
                if (!sig.toString().equals(rq.signature))
                    throw new Fail(409, "question " + rq.id + " was already answered with other answers");
                return rq.reply;
            }
            rq.reviewSeconds = Math.max(rq.reviewSeconds, Math.max(1, reviewSeconds));
            rq.hist.reviewSeconds = rq.reviewSeconds;
            rq.reply.put("reviewSeconds", rq.reviewSeconds);
            return rq.reply;
        }

        if (a.rounds.get(a.rounds.size() - 1) != rq.round)
            throw new Fail(409, "round " + rq.round.id + " is no longer the current round");
        if (a.status.equals("COMPLETED"))
            throw new Fail(409, "assignment " + a.key + " is already completed");

        // Grade from the answer key.
        String confidence, correctness;
        List<RA> picked = new ArrayList<RA>();
        for (long[] g : given) {
            RA found = null;
            for (RA ra : rq.answers)
                if (ra.id == g[0])
                    found = ra;
            if (found == null)
                throw new Fail(400, "answer " + g[0] + " is not an answer of question " + rq.id);
            if (picked.contains(found))
                throw new Fail(400, "answer " + g[0] + " is given twice");
            picked.add(found);
        }
        int correctPicked = 0;
        for (RA ra : picked)
            if (ra.answer.correct)
                correctPicked++;
        if (given.isEmpty()) {
            confidence = "NotSure";
            correctness = "NoAnswerSelected";
        } else if (given.size() == 1 && given.get(0)[1] == 100) {
            confidence = "Sure";
            correctness = correctPicked == 1 ? "Correct" : "Incorrect";
        } else if (given.size() == 1 && given.get(0)[1] == 50) {
            if (!featureOn(a.userKey, FEATURE_ONE_ANSWER))
                throw new Fail(400, "one answer at 50% needs the " + FEATURE_ONE_ANSWER + " feature, which this account lacks");
            confidence = "OneAnswerPartSure";
            correctness = correctPicked == 1 ? "Correct" : "Incorrect";
        } else if (given.size() == 2 && given.get(0)[1] == 50 && given.get(1)[1] == 50) {
            confidence = "PartSure";
            correctness = correctPicked == 2 ? "Correct" : correctPicked == 1 ? "PartiallyCorrect" : "Incorrect";
        } else {
            throw new Fail(400, "answerList must be empty (don't know), one answer at 100 or 50, or two answers at 50");
        }

        boolean firstMasteryForUser = false;
        QState st = a.states.get(rq.question.key);
        boolean wasMastered = st.sureCorrect >= 2;
        int before = masteredByUser(a.userKey);
        int seconds = Math.max(0, intOf(body, "questionSeconds"));
        record(st, rq.round.number, confidence, correctness, seconds);
        if (!wasMastered && st.sureCorrect >= 2 && before == 0)
            firstMasteryForUser = true;
        rq.hist = st.history.get(st.history.size() - 1);
        rq.answered = true;
        rq.confidence = confidence;
        rq.correctness = correctness;
        rq.quizSeconds = seconds;
        rq.signature = sig.toString();
        for (RA ra : picked)
            ra.selected = true;
        if (a.status.equals("NOT_STARTED"))
            a.status = "IN_PROGRESS";
        settleStatus(a, timestamp(System.currentTimeMillis()));

        Counts c = counts(a);
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("roundId", rq.round.id);
        reply.put("questionId", rq.id);
        reply.put("correctness", correctness);
        reply.put("confidence", confidence);
        reply.put("questionSeconds", seconds);
        reply.put("reviewSeconds", 0);
        reply.put("moduleComplete", a.status.equals("COMPLETED"));
        if (firstMasteryForUser)
            reply.put("avatarMessage", masteredMessage);
        for (RA ra : rq.answers)
            if (ra.answer.correct)
                reply.put("correctAnswerId", ra.id);
        List<Object> echo = new ArrayList<Object>();
        for (long[] g : given)
            echo.add(obj("answerId", g[0], "confidence", (int) g[1]));
        reply.put("answerList", echo);
        putCounts(reply, a, c);
        rq.reply = reply;
        return reply;
    }

    private int masteredByUser(String userKey) {
        int n = 0;
        for (Assignment a : assignments.values())
            if (a.userKey.equals(userKey))
                n += counts(a).mastered;
        return n;
    }

    private static int intOf(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    /**
     * The note the app shows on a "first question mastered" screen. The app opens that screen
     * only when the reply carries its own constant text, so the server sends that constant.
     */
    private static String masteredMessage() {
        return com.telnelio.utils.Constants.MASTERED_STRING;
    }

    // ---------------------------------------------------------------- JSON views

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2)
            m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    String curriculumUri(String key) {
        return api + "/curricula/" + key;
    }

    String questionUri(SeedQuestion q) {
        return api + "/questions/" + q.key;
    }

    String learningUnitUri(SeedQuestion q) {
        return api + "/learning-units/lu-" + q.key;
    }

    String answerUri(SeedAnswer a) {
        return api + "/answers/" + a.key;
    }

    String assignmentUri(Assignment a) {
        return api + "/assignments/" + a.key;
    }

    String courseImageUri(SeedCourse c) {
        return api + "/courses/" + c.key + "/images/mobile-course-image.png";
    }

    /** CourseResource (with CustomizationResource entries). */
    Map<String, Object> courseView(SeedCourse c) {
        List<Object> custom = new ArrayList<Object>();
        if (c.image)
            custom.add(obj("accountKey", c.accountKey, "name", "mobile-course-image", "imageUri", courseImageUri(c), "resourceType", "Image"));
        else if (c.accountKey != null)
            custom.add(obj("accountKey", c.accountKey, "name", "home-account", "resourceType", "Account"));
        return obj("self", api + "/courses/" + c.key, "key", c.key, "name", c.name, "displayName", c.name,
                "description", c.description, "xid", "xid-" + c.key, "credits", null, "isActive", true,
                "courseTemplateKey", "tpl-" + c.key, "courseTemplateUri", api + "/course-templates/tpl-" + c.key,
                "startTimestamp", c.startTimestamp, "showCertificate", c.showCertificate, "customizations", custom);
    }

    /** CourseCurriculumResource. */
    Map<String, Object> courseCurriculumView(SeedCourseCurriculum cc) {
        SeedCourse c = courseOfCc.get(cc.key);
        return obj("self", api + "/course-curricula/" + cc.key, "key", cc.key,
                "assignmentProfileKey", "profile-standard", "assignmentProfileUri", api + "/assignment-profiles/profile-standard",
                "courseKey", c.key, "courseUri", api + "/courses/" + c.key,
                "curriculumKey", cc.curriculumKey, "curriculumUri", curriculumUri(cc.curriculumKey),
                "assignmentType", cc.assignmentType, "locale", LOCALE, "allowAssociation", true, "autoAssign", cc.autoAssign,
                "forceCreation", false, "isAssignable", true, "effectiveTimestamp", c.startTimestamp, "isActive", true);
    }

    /** PublishedCurriculumResource; deep adds children and learning units, answerKey adds isCorrect. */
    Map<String, Object> publishedView(SeedNode n, boolean deep, boolean answerKey) {
        Map<String, Object> m = obj("name", n.name, "key", n.key, "version", n.version,
                "kind", n.isModule() ? "Module" : "Composite", "descriptionRc", n.descriptionRc,
                "introductionRc", n.introductionRc, "locale", LOCALE);
        List<Object> children = new ArrayList<Object>();
        List<Object> units = new ArrayList<Object>();
        if (deep) {
            for (SeedNode c : list(n.children))
                children.add(publishedView(c, true, answerKey));
            if (n.isModule())
                for (SeedQuestion q : n.questions)
                    units.add(obj("self", learningUnitUri(q), "moreInformationRc", q.moreInformationRc,
                            "questions", Collections.singletonList(publishedQuestionView(q, answerKey))));
        }
        m.put("children", children);
        m.put("learningUnits", units);
        return m;
    }

    private Map<String, Object> publishedQuestionView(SeedQuestion q, boolean answerKey) {
        List<Object> as = new ArrayList<Object>();
        for (SeedAnswer a : q.answers) {
            Map<String, Object> am = obj("self", answerUri(a), "questionUri", questionUri(q), "answerRc", a.text);
            if (answerKey)
                am.put("isCorrect", a.correct);
            as.add(am);
        }
        return obj("self", questionUri(q), "learningUnitUri", learningUnitUri(q), "name", q.name,
                "questionRc", q.questionRc, "introductionRc", q.introductionRc, "explanationRc", q.explanationRc,
                "version", 1, "hasModalIntroduction", q.modalIntroduction && q.introductionRc != null,
                "locale", LOCALE, "answers", as);
    }

    /** DisplayCurriculumResource of the user-associations tree, with the user's assignments on modules. */
    Map<String, Object> displayView(SeedNode n, String userKey) {
        List<Object> children = new ArrayList<Object>();
        List<Object> as = new ArrayList<Object>();
        for (SeedNode c : list(n.children))
            children.add(displayView(c, userKey));
        if (n.isModule())
            for (Assignment a : assignmentsOf(userKey, n.key))
                as.add(displayAssignmentView(a));
        return obj("curricKey", n.key, "name", n.name, "descriptionRc", n.descriptionRc, "locale", LOCALE,
                "learningUnitCount", questionCount(n), "version", n.version, "kind", n.isModule() ? "Module" : "Composite",
                "children", children, "assignments", as);
    }

    Map<String, Object> displayAssignmentView(Assignment a) {
        Counts c = counts(a);
        return obj("assignmentKey", a.key, "status", a.status, "assignmentType", a.type,
                "completionAlgorithmType", algorithm(a), "createdTimestamp", a.created, "completedTimestamp", a.completed,
                "numLearningUnits", c.total, "numCompletedLearningUnits", completed(a, c),
                "learningUnitsMastered", c.mastered, "learningUnitsUnseen", c.unseen, "learningUnitsMisinformed", c.misinformed,
                "learningUnitsUninformed", c.uninformed, "learningUnitsNotSure", c.notSure, "learningUnitsInformed", c.informed,
                "learningUnitsProficient", c.onceCorrect, "learningUnitsCorrect1x", c.onceCorrect);
    }

    /** AssignmentResource (status and type under these names, unlike the display view). */
    Map<String, Object> assignmentView(Assignment a) {
        return obj("assignmentKey", a.key, "assignmentStatus", a.status, "assignmentType", a.type,
                "userKey", a.userKey, "parentKey", a.moduleKey, "courseKey", a.courseKey, "moduleKey", a.moduleKey);
    }

    private static void putCounts(Map<String, Object> m, Assignment a, Counts c) {
        m.put("questionsMastered", c.mastered);
        m.put("totalQuestionCount", c.total);
        m.put("masteredQuestionCount", c.mastered);
        m.put("unseenCount", c.unseen);
        m.put("misinformedCount", c.misinformed);
        m.put("uninformedCount", c.uninformed);
        m.put("notSureCount", c.notSure);
        m.put("informedCount", c.informed);
        m.put("onceCorrectCount", c.onceCorrect);
        m.put("twiceCorrectCount", c.mastered);
        m.put("completionAlgorithmType", algorithm(a));
        m.put("completionPercentage", percentage(a, c));
    }

    /** RoundResource with its QuestionResource and AnswerResource entries. */
    Map<String, Object> roundView(Round r, boolean showCorrect) {
        Assignment a = r.assignment;
        boolean open = false;
        List<Object> qs = new ArrayList<Object>();
        for (RQ q : r.questions) {
            open |= !q.answered;
            String self = api + "/rounds/" + r.id + "/questions/" + q.id;
            List<Object> as = new ArrayList<Object>();
            for (RA ra : q.answers) {
                Map<String, Object> am = obj("id", ra.id, "roundId", r.id, "questionId", q.id, "self", self + "/answers/" + ra.id,
                        "publishedAnswerUri", answerUri(ra.answer), "questionUri", questionUri(q.question),
                        "displayOrder", ra.displayOrder, "selected", ra.selected);
                if (showCorrect)
                    am.put("correct", ra.answer.correct);
                as.add(am);
            }
            qs.add(obj("id", q.id, "roundId", r.id, "self", self, "publishedQuestionUri", questionUri(q.question),
                    "lerningUnitUri", learningUnitUri(q.question), "answered", q.answered, "confidence", q.confidence,
                    "correctness", q.correctness, "quizSeconds", q.quizSeconds, "reviewSeconds", q.reviewSeconds,
                    "displayOrder", q.displayOrder, "hideQuestionIntroImages", false, "answerList", as));
        }
        Map<String, Object> m = obj("id", r.id, "roundNumber", r.number, "roundPhase", open ? "Learn" : "Review",
                "self", api + "/rounds/" + r.id);
        putCounts(m, a, counts(a));
        m.put("questionList", qs);
        return m;
    }

    /** AnswerHistoryResourceList: the answered questions of the assignment with each answer's round. */
    Map<String, Object> answerHistoryView(Assignment a) {
        List<Object> items = new ArrayList<Object>();
        for (Map.Entry<String, QState> e : a.states.entrySet()) {
            if (e.getValue().history.isEmpty())
                continue;
            List<Object> hs = new ArrayList<Object>();
            for (Hist h : e.getValue().history)
                hs.add(obj("roundNumber", h.roundNumber, "confidence", h.confidence, "correctness", h.correctness));
            items.add(obj("publishedQuestionUri", questionUri(questions.get(e.getKey())), "answerHistory", hs));
        }
        return obj("items", items);
    }

    /** AnswerStatusResource. */
    Map<String, Object> answerStatusView(Assignment a) {
        Map<String, Object> m = obj("self", assignmentUri(a) + "/answer-status", "assignmentKey", a.key,
                "assignmentUri", assignmentUri(a), "roundNumber", a.rounds.isEmpty() ? a.lastRoundNumber : a.rounds.get(a.rounds.size() - 1).number);
        putCounts(m, a, counts(a));
        return m;
    }

    /** AssessmentReviewResource, from the last answer to each question. */
    Map<String, Object> assessmentReviewView(Assignment a) {
        int sureCorrect = 0, sureIncorrect = 0, partCorrect = 0, partIncorrect = 0, none = 0;
        for (QState st : a.states.values()) {
            if (st.history.isEmpty() || st.confidence.equals("NotSure"))
                none++;
            else if (st.confidence.equals("Sure")) {
                if (st.correctness.equals("Correct"))
                    sureCorrect++;
                else
                    sureIncorrect++;
            } else if (st.correctness.equals("Incorrect"))
                partIncorrect++;
            else
                partCorrect++;
        }
        return obj("assignmentKey", a.key, "assignmentUri", assignmentUri(a), "totalQuestionCount", a.states.size(),
                "sureCorrectCount", sureCorrect, "sureIncorrectCount", sureIncorrect, "partSureCorrectCount", partCorrect,
                "partSureIncorrectCount", partIncorrect, "noAnswerCount", none);
    }

    /** MetricsResource over every user's answers on the modules under a node. */
    Map<String, Object> metricsView(SeedNode n) {
        Set<String> moduleKeys = new HashSet<String>();
        for (SeedNode m : modulesUnder(n))
            moduleKeys.add(m.key);
        long quiz = 0, review = 0;
        int timed = 0, reviewed = 0, first = 0, firstRight = 0;
        for (Assignment a : assignments.values()) {
            if (!moduleKeys.contains(a.moduleKey))
                continue;
            for (QState st : a.states.values()) {
                if (st.history.isEmpty())
                    continue;
                first++;
                Hist h0 = st.history.get(0);
                if (h0.confidence.equals("Sure") && h0.correctness.equals("Correct"))
                    firstRight++;
                for (Hist h : st.history) {
                    if (h.quizSeconds > 0) { quiz += h.quizSeconds; timed++; }
                    if (h.reviewSeconds > 0) { review += h.reviewSeconds; reviewed++; }
                }
            }
        }
        String difficulty = first == 0 ? "Unknown" : firstRight * 10 >= first * 7 ? "Easy" : firstRight * 10 >= first * 4 ? "Medium" : "Hard";
        return obj("self", curriculumUri(n.key) + "/metrics", "moduleKey", n.key, "assignmentType", "Learning",
                "masteringType", "TwiceCorrect", "averageDifficulty", difficulty,
                "averageLearnTime", timed == 0 ? 0 : (int) (quiz / timed), "averageReviewTime", reviewed == 0 ? 0 : (int) (review / reviewed));
    }
}
