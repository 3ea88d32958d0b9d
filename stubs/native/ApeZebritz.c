/*
 * Stand-in for the game's native engine library libApeZebritz.so (the cocos2d-x game scenes),
 * which no registry serves. It implements the native methods that
 * com.vallenix.ape.zebritz.util.NativeHelper declares and does the engine's part of a game and
 * no more. Nobody plays at the device here: a stand-in player plays each scene at once, by the
 * rules below, which are deterministic. Every call back into Java runs on the calling thread
 * (the game activity's "GL thread"), before the native method returns.
 *
 * Practice: showPracticeScene(keyPointId, questionCount, extraPk) and
 *   showPracticeSceneWithKeypointIds("id1,id2,...", questionCount, extraPk) play a round of
 *   questionCount questions (a negative count plays none) on the given keypoint(s). The player
 *   answers every question right, so the scene ends with
 *   NativeHelper.onPracticeEnded(correctCount = questionCount,
 *                                lastQuestionCorrect = questionCount > 0).
 *   The score is thus the number of questions the caller asks for (for instance one of the
 *   keypoint's score lines). extraPk changes nothing here.
 *
 * Combat: showCombatScene(pkId, pkTkt, roomId, avatarId, name, selectPkPointKeyScheme, extra)
 *   plays the match's questions, given in selectPkPointKeyScheme as comma-separated question
 *   ids ("101,102,103"; empty entries are skipped, an entry that is not a number counts as 0).
 *   Each question goes to one side: the player answers the questions with an odd id right,
 *   the opponent those with an even id. myScore = number of odd ids, oppScore = number of even
 *   ids, and the scene ends with
 *   NativeHelper.onCombatResult(pkResult = myScore - oppScore (> 0 won, 0 draw, < 0 lost),
 *                               myStar = myScore),
 *   so oppScore = myStar - pkResult. The other arguments change nothing here.
 *
 * Question snapshots (read by the result share card): at the start of each scene the files
 *   <writable>/QuestionsSnapshot/QuestionsSnapshot_* are deleted; then each question played
 *   leaves QuestionsSnapshot_<i>@2x.png (i = 0, 1, ...): a 320x80 white card with a grey
 *   border, a green square if the player answered it right (red if not) and a grey line whose
 *   length steps with i. <writable> = org.cocos2dx.lib.Cocos2dxHelper.getCocos2dxWritablePath();
 *   when it is null (no game activity was created) no snapshots are written.
 *
 * Handwriting (answers are written on the StrokeView over the game): at the start of a scene
 *   StrokeViewHelper.clear() and enable(true); after each question the player answered,
 *   StrokeViewHelper.saveStrokeImage("<writable>/HandwritingStroke.png", 64) and clear(); at the
 *   end enable(false). If StrokeViewHelper throws (no StrokeView was set) or there is no
 *   <writable>, the scene goes on without handwriting.
 *
 * setSoundEnabled / setSkipEnabled record nothing: the stand-in plays no sound and shows
 * nothing to skip.
 */
#include <jni.h>

#include <dirent.h>
#include <errno.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

/* ---- PNG writing (8-bit palette, stored deflate blocks) ---- */

#define SNAP_W 320
#define SNAP_H 80

enum { WHITE, GREY, GREEN, RED, DARK };

static const unsigned char palette[] = {
    0xff, 0xff, 0xff, /* WHITE */
    0xbd, 0xbd, 0xbd, /* GREY */
    0x43, 0xa0, 0x47, /* GREEN */
    0xe5, 0x39, 0x35, /* RED */
    0x61, 0x61, 0x61, /* DARK */
};

static uint32_t crc_table[256];
static int crc_ready;

static uint32_t crc_update(uint32_t c, const unsigned char *buf, size_t len)
{
    size_t i;
    if (!crc_ready) {
        uint32_t n, k, v;
        for (n = 0; n < 256; n++) {
            v = n;
            for (k = 0; k < 8; k++) {
                v = (v & 1) ? 0xedb88320u ^ (v >> 1) : v >> 1;
            }
            crc_table[n] = v;
        }
        crc_ready = 1;
    }
    for (i = 0; i < len; i++) {
        c = crc_table[(c ^ buf[i]) & 0xff] ^ (c >> 8);
    }
    return c;
}

static void put32(unsigned char *p, uint32_t v)
{
    p[0] = (unsigned char) (v >> 24);
    p[1] = (unsigned char) (v >> 16);
    p[2] = (unsigned char) (v >> 8);
    p[3] = (unsigned char) v;
}

static void write_chunk(FILE *f, const char *type, const unsigned char *data, uint32_t len)
{
    unsigned char head[8], tail[4];
    uint32_t c;
    put32(head, len);
    memcpy(head + 4, type, 4);
    fwrite(head, 1, 8, f);
    if (len > 0) {
        fwrite(data, 1, len, f);
    }
    c = crc_update(0xffffffffu, (const unsigned char *) type, 4);
    c = crc_update(c, data, len);
    put32(tail, c ^ 0xffffffffu);
    fwrite(tail, 1, 4, f);
}

/* Writes w x h palette indices as a PNG file. Returns 0 on success. */
static int write_png(const char *path, const unsigned char *pixels, int w, int h)
{
    size_t raw_len = (size_t) h * (w + 1);
    size_t blocks = raw_len / 65535 + 1;
    size_t z_len = 2 + blocks * 5 + raw_len + 4;
    unsigned char *raw = malloc(raw_len);
    unsigned char *z = malloc(z_len);
    unsigned char ihdr[13];
    size_t pos, done, i;
    uint32_t a = 1, b = 0;
    int y;
    FILE *f;

    if (raw == NULL || z == NULL) {
        free(raw);
        free(z);
        return -1;
    }
    for (y = 0; y < h; y++) {
        raw[(size_t) y * (w + 1)] = 0; /* filter: none */
        memcpy(raw + (size_t) y * (w + 1) + 1, pixels + (size_t) y * w, w);
    }
    /* zlib stream: header, stored blocks, Adler-32 */
    z[0] = 0x78;
    z[1] = 0x01;
    pos = 2;
    done = 0;
    while (done < raw_len) {
        size_t n = raw_len - done > 65535 ? 65535 : raw_len - done;
        z[pos++] = done + n == raw_len ? 1 : 0;
        z[pos++] = (unsigned char) (n & 0xff);
        z[pos++] = (unsigned char) (n >> 8);
        z[pos++] = (unsigned char) (~n & 0xff);
        z[pos++] = (unsigned char) ((~n >> 8) & 0xff);
        memcpy(z + pos, raw + done, n);
        pos += n;
        done += n;
    }
    for (i = 0; i < raw_len; i++) {
        a = (a + raw[i]) % 65521;
        b = (b + a) % 65521;
    }
    put32(z + pos, (b << 16) | a);
    pos += 4;

    put32(ihdr, (uint32_t) w);
    put32(ihdr + 4, (uint32_t) h);
    ihdr[8] = 8;  /* bit depth */
    ihdr[9] = 3;  /* palette */
    ihdr[10] = 0; /* deflate */
    ihdr[11] = 0; /* adaptive filters */
    ihdr[12] = 0; /* no interlace */

    f = fopen(path, "wb");
    if (f == NULL) {
        free(raw);
        free(z);
        return -1;
    }
    fwrite("\x89PNG\r\n\x1a\n", 1, 8, f);
    write_chunk(f, "IHDR", ihdr, sizeof ihdr);
    write_chunk(f, "PLTE", palette, sizeof palette);
    write_chunk(f, "IDAT", z, (uint32_t) pos);
    write_chunk(f, "IEND", NULL, 0);
    fclose(f);
    free(raw);
    free(z);
    return 0;
}

static void fill(unsigned char *pixels, int x0, int y0, int x1, int y1, unsigned char colour)
{
    int x, y;
    for (y = y0; y < y1; y++) {
        for (x = x0; x < x1; x++) {
            pixels[y * SNAP_W + x] = colour;
        }
    }
}

/* ---- question snapshots ---- */

static const char SNAP_DIR[] = "QuestionsSnapshot";
static const char SNAP_PREFIX[] = "QuestionsSnapshot_";

/* Deletes the snapshots of the last scene, making the folder if needed. */
static void snapshots_reset(const char *writable)
{
    char dir[4096], file[4096 + 256 + 2];
    DIR *d;
    struct dirent *e;

    if (writable == NULL) {
        return;
    }
    snprintf(dir, sizeof dir, "%s/%s", writable, SNAP_DIR);
    if (mkdir(dir, 0755) != 0 && errno != EEXIST) {
        return;
    }
    d = opendir(dir);
    if (d == NULL) {
        return;
    }
    while ((e = readdir(d)) != NULL) {
        if (strncmp(e->d_name, SNAP_PREFIX, sizeof SNAP_PREFIX - 1) == 0) {
            snprintf(file, sizeof file, "%s/%s", dir, e->d_name);
            unlink(file);
        }
    }
    closedir(d);
}

static void snapshot_write(const char *writable, int index, int right)
{
    static unsigned char pixels[SNAP_W * SNAP_H];
    char path[4096];
    int line_end = 88 + 40 * (1 + index % 5);

    if (writable == NULL) {
        return;
    }
    fill(pixels, 0, 0, SNAP_W, SNAP_H, GREY);
    fill(pixels, 2, 2, SNAP_W - 2, SNAP_H - 2, WHITE);
    fill(pixels, 16, 16, 64, 64, right ? GREEN : RED);
    fill(pixels, 88, 34, line_end, 46, DARK);
    snprintf(path, sizeof path, "%s/%s/%s%d@2x.png", writable, SNAP_DIR, SNAP_PREFIX, index);
    write_png(path, pixels, SNAP_W, SNAP_H);
}

/* ---- handwriting (org.cocos2dx.lib.StrokeViewHelper) ---- */

typedef struct {
    jclass helper;
    jstring image_path;
} Handwriting;

/* Calls a static void method of StrokeViewHelper; on a Java exception drops handwriting. */
static void hw_call(JNIEnv *env, Handwriting *hw, const char *name, const char *sig, ...)
{
    jmethodID m;
    va_list args;

    if (hw->helper == NULL) {
        return;
    }
    m = (*env)->GetStaticMethodID(env, hw->helper, name, sig);
    if (m != NULL) {
        va_start(args, sig);
        (*env)->CallStaticVoidMethodV(env, hw->helper, m, args);
        va_end(args);
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        (*env)->DeleteLocalRef(env, hw->helper);
        hw->helper = NULL;
    }
}

static void hw_begin(JNIEnv *env, Handwriting *hw, const char *writable)
{
    char path[4096];

    hw->helper = NULL;
    hw->image_path = NULL;
    if (writable == NULL) {
        return;
    }
    hw->helper = (*env)->FindClass(env, "org/cocos2dx/lib/StrokeViewHelper");
    if (hw->helper == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }
    snprintf(path, sizeof path, "%s/HandwritingStroke.png", writable);
    hw->image_path = (*env)->NewStringUTF(env, path);
    hw_call(env, hw, "clear", "()V");
    hw_call(env, hw, "enable", "(Z)V", JNI_TRUE);
}

static void hw_answered(JNIEnv *env, Handwriting *hw)
{
    hw_call(env, hw, "saveStrokeImage", "(Ljava/lang/String;I)V", hw->image_path, (jint) 64);
    hw_call(env, hw, "clear", "()V");
}

static void hw_end(JNIEnv *env, Handwriting *hw)
{
    hw_call(env, hw, "enable", "(Z)V", JNI_FALSE);
    if (hw->helper != NULL) {
        (*env)->DeleteLocalRef(env, hw->helper);
    }
    if (hw->image_path != NULL) {
        (*env)->DeleteLocalRef(env, hw->image_path);
    }
}

/* ---- scenes ---- */

/* Cocos2dxHelper.getCocos2dxWritablePath(), malloc'd, or NULL. */
static char *writable_path(JNIEnv *env)
{
    jclass helper;
    jmethodID m;
    jstring s;
    const char *chars;
    char *copy = NULL;

    helper = (*env)->FindClass(env, "org/cocos2dx/lib/Cocos2dxHelper");
    if (helper == NULL) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    m = (*env)->GetStaticMethodID(env, helper, "getCocos2dxWritablePath", "()Ljava/lang/String;");
    if (m == NULL) {
        (*env)->ExceptionClear(env);
        (*env)->DeleteLocalRef(env, helper);
        return NULL;
    }
    s = (jstring) (*env)->CallStaticObjectMethod(env, helper, m);
    (*env)->DeleteLocalRef(env, helper);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    if (s == NULL) {
        return NULL;
    }
    chars = (*env)->GetStringUTFChars(env, s, NULL);
    if (chars != NULL) {
        copy = strdup(chars);
        (*env)->ReleaseStringUTFChars(env, s, chars);
    }
    (*env)->DeleteLocalRef(env, s);
    return copy;
}

static void play_practice(JNIEnv *env, jclass native_helper, jint question_count)
{
    char *writable = writable_path(env);
    Handwriting hw;
    jint i, correct = 0;
    jmethodID ended;

    snapshots_reset(writable);
    hw_begin(env, &hw, writable);
    for (i = 0; i < question_count; i++) {
        /* the stand-in player answers each question right */
        correct++;
        snapshot_write(writable, i, 1);
        hw_answered(env, &hw);
    }
    hw_end(env, &hw);
    free(writable);

    ended = (*env)->GetStaticMethodID(env, native_helper, "onPracticeEnded", "(IZ)V");
    if (ended != NULL) {
        (*env)->CallStaticVoidMethod(env, native_helper, ended, correct,
                                     correct > 0 ? JNI_TRUE : JNI_FALSE);
    }
}

JNIEXPORT void JNICALL
Java_com_vallenix_ape_zebritz_util_NativeHelper_showPracticeScene(
        JNIEnv *env, jclass clazz, jint keyPointId, jint questionCount, jboolean extraPk)
{
    (void) keyPointId;
    (void) extraPk;
    play_practice(env, clazz, questionCount);
}

JNIEXPORT void JNICALL
Java_com_vallenix_ape_zebritz_util_NativeHelper_showPracticeSceneWithKeypointIds(
        JNIEnv *env, jclass clazz, jstring keypointIds, jint questionCount, jboolean extraPk)
{
    (void) keypointIds;
    (void) extraPk;
    play_practice(env, clazz, questionCount);
}

JNIEXPORT void JNICALL
Java_com_vallenix_ape_zebritz_util_NativeHelper_showCombatScene(
        JNIEnv *env, jclass clazz, jstring pkId, jstring pkTkt, jstring roomId,
        jstring avatarId, jstring name, jstring selectPkPointKeyScheme, jboolean extra)
{
    char *writable = writable_path(env);
    char *ids = NULL;
    Handwriting hw;
    jint mine = 0, theirs = 0, index = 0;
    jmethodID result;

    (void) pkId;
    (void) pkTkt;
    (void) roomId;
    (void) avatarId;
    (void) name;
    (void) extra;

    if (selectPkPointKeyScheme != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, selectPkPointKeyScheme, NULL);
        if (chars != NULL) {
            ids = strdup(chars);
            (*env)->ReleaseStringUTFChars(env, selectPkPointKeyScheme, chars);
        }
    }

    snapshots_reset(writable);
    hw_begin(env, &hw, writable);
    if (ids != NULL) {
        char *entry = ids;
        while (entry != NULL) {
            char *next = strchr(entry, ',');
            if (next != NULL) {
                *next++ = '\0';
            }
            while (*entry == ' ') {
                entry++;
            }
            if (*entry != '\0') {
                long long id = strtoll(entry, NULL, 10);
                int right = (id % 2) != 0;
                if (right) {
                    mine++;
                    hw_answered(env, &hw);
                } else {
                    theirs++;
                }
                snapshot_write(writable, index++, right);
            }
            entry = next;
        }
    }
    hw_end(env, &hw);
    free(ids);
    free(writable);

    result = (*env)->GetStaticMethodID(env, clazz, "onCombatResult", "(II)V");
    if (result != NULL) {
        (*env)->CallStaticVoidMethod(env, clazz, result, mine - theirs, mine);
    }
}

JNIEXPORT void JNICALL
Java_com_vallenix_ape_zebritz_util_NativeHelper_setSoundEnabled(
        JNIEnv *env, jclass clazz, jboolean enabled)
{
    (void) env;
    (void) clazz;
    (void) enabled;
}

JNIEXPORT void JNICALL
Java_com_vallenix_ape_zebritz_util_NativeHelper_setSkipEnabled(
        JNIEnv *env, jclass clazz, jboolean enabled)
{
    (void) env;
    (void) clazz;
    (void) enabled;
}
