/*
 * Stand-in for the fingerprint sensor and its SDK (UIDAIFingerprintSensorAPI.dll): a JNI library
 * with the four natives of AuthPOC2FingerPrintAPI that the project calls. The finger on the sensor
 * is the 8-bit binary PGM (P5) file named by the environment variable FINGER_IMAGE, read afresh at
 * each capture.
 *
 * The template is this stand-in's plain feature record, not a minutiae template: an ISO 19794-2
 * style "FMR" header, the image size, then the dominant ridge orientation (0 to 179 degrees) of
 * each BLOCK x BLOCK block, from the pixel gradients, or NO_RIDGES for a block without ridges.
 */
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define BLOCK 16
#define HEADER 17
#define NO_RIDGES 255
#define MATCH_THRESHOLD 80

/* Status codes of AuthPOC2FingerPrintAPI. */
#define INIT_SUCCESSFUL 0
#define ERR_UNABLE_TO_CAPTURE -2
#define CAPTURE_SUCCESSFUL 10
#define QUALITY_GOOD 18
#define QUALITY_POOR -18

static int lastWidth, lastHeight;

static void setInt(JNIEnv *env, jobject obj, const char *name, jint value)
{
    jclass cls = (*env)->GetObjectClass(env, obj);
    (*env)->SetIntField(env, obj, (*env)->GetFieldID(env, cls, name, "I"), value);
}

static void setObject(JNIEnv *env, jobject obj, const char *name, const char *sig, jobject value)
{
    jclass cls = (*env)->GetObjectClass(env, obj);
    (*env)->SetObjectField(env, obj, (*env)->GetFieldID(env, cls, name, sig), value);
}

static void setString(JNIEnv *env, jobject obj, const char *name, const char *text)
{
    setObject(env, obj, name, "Ljava/lang/String;", (*env)->NewStringUTF(env, text));
}

static jbyteArray newBytes(JNIEnv *env, const unsigned char *data, int length)
{
    jbyteArray array = (*env)->NewByteArray(env, length);
    (*env)->SetByteArrayRegion(env, array, 0, length, (const jbyte *) data);
    return array;
}

static jobject newObject(JNIEnv *env, const char *className)
{
    jclass cls = (*env)->FindClass(env, className);
    return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
}

/* Skips white space and # comments, then reads a number; -1 when there is none. */
static long pgmNumber(const unsigned char *data, long size, long *pos)
{
    long value = -1;
    while (*pos < size && (data[*pos] == '#' || (data[*pos] != '\0' && strchr(" \t\r\n", data[*pos])))) {
        if (data[*pos] == '#') {
            while (*pos < size && data[*pos] != '\n') (*pos)++;
        } else {
            (*pos)++;
        }
    }
    while (*pos < size && data[*pos] >= '0' && data[*pos] <= '9' && value < 100000) {
        value = (value < 0 ? 0 : value * 10) + data[(*pos)++] - '0';
    }
    return value;
}

/* Reads FINGER_IMAGE; returns its pixels, or NULL with the reason in error. */
static unsigned char *readFinger(int *width, int *height, char *error, size_t errorSize)
{
    const char *path = getenv("FINGER_IMAGE");
    if (path == NULL || *path == '\0') {
        snprintf(error, errorSize, "Unable to capture: no finger on the sensor (FINGER_IMAGE is not set)");
        return NULL;
    }
    FILE *file = fopen(path, "rb");
    if (file == NULL) {
        snprintf(error, errorSize, "Unable to capture: cannot read %s", path);
        return NULL;
    }
    /* Read to the end without seeking: the finger may come through a named pipe, on which the
       capture waits until a finger is written to it, as a sensor waits for one. */
    long size = 0, capacity = 0, pos = 2, got;
    unsigned char *data = NULL;
    do {
        if (size == capacity) data = realloc(data, capacity = 2 * capacity + 65536);
        got = (long) fread(data + size, 1, capacity - size, file);
        size += got;
    } while (got > 0);
    fclose(file);
    long w = -1, h = -1, maxval = -1;
    if (size > 2 && data[0] == 'P' && data[1] == '5') {
        w = pgmNumber(data, size, &pos);
        h = pgmNumber(data, size, &pos);
        maxval = pgmNumber(data, size, &pos);
    }
    if (w < BLOCK || h < BLOCK || w > 65535 || h > 65535 || maxval < 1 || maxval > 255 || size - pos - 1 < w * h) {
        snprintf(error, errorSize, "Unable to capture: %s is not an 8-bit binary PGM (P5) image", path);
        free(data);
        return NULL;
    }
    memmove(data, data + pos + 1, w * h);
    *width = (int) w;
    *height = (int) h;
    return data;
}

/* The feature record of a width x height image. */
static int makeTemplate(const unsigned char *pixels, int width, int height, unsigned char **out)
{
    int columns = width / BLOCK, rows = height / BLOCK, length = HEADER + columns * rows;
    unsigned char *t = calloc(length, 1);
    memcpy(t, "FMR\0 20\0", 8);
    t[8] = length >> 24; t[9] = length >> 16; t[10] = length >> 8; t[11] = length;
    t[12] = width >> 8; t[13] = width; t[14] = height >> 8; t[15] = height;
    t[16] = BLOCK;
    for (int by = 0; by < rows; by++) {
        for (int bx = 0; bx < columns; bx++) {
            double gxx = 0, gyy = 0, gxy = 0;
            for (int y = by * BLOCK; y < (by + 1) * BLOCK; y++) {
                for (int x = bx * BLOCK; x < (bx + 1) * BLOCK; x++) {
                    if (x == 0 || y == 0 || x == width - 1 || y == height - 1) continue;
                    double gx = pixels[y * width + x + 1] - pixels[y * width + x - 1];
                    double gy = pixels[(y + 1) * width + x] - pixels[(y - 1) * width + x];
                    gxx += gx * gx;
                    gyy += gy * gy;
                    gxy += gx * gy;
                }
            }
            double energy = gxx + gyy;
            double coherence = energy > 0 ? sqrt((gxx - gyy) * (gxx - gyy) + 4 * gxy * gxy) / energy : 0;
            unsigned char orientation = NO_RIDGES;
            if (energy / (BLOCK * BLOCK) >= 100 && coherence >= 0.3) {
                /* Ridges run across the dominant gradient. */
                double degrees = 0.5 * atan2(2 * gxy, gxx - gyy) * 180 / M_PI + 90;
                orientation = (unsigned char) ((int) lround(degrees) % 180);
            }
            t[HEADER + by * columns + bx] = orientation;
        }
    }
    *out = t;
    return length;
}

JNIEXPORT jint JNICALL Java_in_gov_valberio_auth_biometric_AuthPOC2FingerPrintAPI_init(JNIEnv *env, jobject self)
{
    return INIT_SUCCESSFUL;
}

JNIEXPORT jobject JNICALL Java_in_gov_valberio_auth_biometric_AuthPOC2FingerPrintAPI_captureSample(
        JNIEnv *env, jobject self, jint purpose, jint timeOutSeconds)
{
    jobject sample = newObject(env, "in/gov/valberio/auth/biometric/Sample");
    char error[512];
    int width, height;
    unsigned char *pixels = readFinger(&width, &height, error, sizeof error);
    if (pixels == NULL) {
        setInt(env, sample, "errorCode", ERR_UNABLE_TO_CAPTURE);
        setString(env, sample, "errorString", error);
        return sample;
    }
    int size = width * height;
    double sum = 0, squares = 0;
    for (int i = 0; i < size; i++) {
        sum += pixels[i];
        squares += (double) pixels[i] * pixels[i];
    }
    double mean = sum / size;
    unsigned char *template;
    int length = makeTemplate(pixels, width, height, &template);
    lastWidth = width;
    lastHeight = height;
    setObject(env, sample, "rawImage", "[B", newBytes(env, pixels, size));
    setInt(env, sample, "rawImageSize", size);
    setInt(env, sample, "rawImageWidth", width);
    setInt(env, sample, "rawImageHeight", height);
    setObject(env, sample, "iso_19794_2_Template", "[B", newBytes(env, template, length));
    setInt(env, sample, "isoTemplateSize", length);
    setInt(env, sample, "sampleQuality", sqrt(squares / size - mean * mean) < 10 ? QUALITY_POOR : QUALITY_GOOD);
    setInt(env, sample, "errorCode", CAPTURE_SUCCESSFUL);
    setString(env, sample, "errorString", "Capture successful");
    free(pixels);
    free(template);
    return sample;
}

JNIEXPORT jobject JNICALL Java_in_gov_valberio_auth_biometric_AuthPOC2FingerPrintAPI_createImage(
        JNIEnv *env, jobject self, jbyteArray rawImage, jstring type)
{
    if (rawImage == NULL || lastWidth == 0
            || (*env)->GetArrayLength(env, rawImage) != lastWidth * lastHeight) {
        return NULL;
    }
    jclass cls = (*env)->FindClass(env, "java/awt/image/BufferedImage");
    jobject image = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "(III)V"),
            lastWidth, lastHeight, 10 /* TYPE_BYTE_GRAY */);
    if (image == NULL) return NULL;
    jobject raster = (*env)->CallObjectMethod(env, image,
            (*env)->GetMethodID(env, cls, "getRaster", "()Ljava/awt/image/WritableRaster;"));
    jclass rasterClass = (*env)->FindClass(env, "java/awt/image/WritableRaster");
    (*env)->CallVoidMethod(env, raster,
            (*env)->GetMethodID(env, rasterClass, "setDataElements", "(IIIILjava/lang/Object;)V"),
            0, 0, lastWidth, lastHeight, rawImage);
    return image;
}

/* Reads a valid template and its width and height; 0 when it is not one. */
static int readTemplate(JNIEnv *env, jbyteArray array, unsigned char **bytes, int *width, int *height)
{
    int length = array == NULL ? 0 : (*env)->GetArrayLength(env, array);
    if (length < HEADER) return 0;
    unsigned char *t = malloc(length);
    (*env)->GetByteArrayRegion(env, array, 0, length, (jbyte *) t);
    *width = t[12] << 8 | t[13];
    *height = t[14] << 8 | t[15];
    int declared = t[8] << 24 | t[9] << 16 | t[10] << 8 | t[11];
    if (memcmp(t, "FMR", 4) != 0 || t[16] != BLOCK || declared != length
            || length != HEADER + (*width / BLOCK) * (*height / BLOCK)) {
        free(t);
        return 0;
    }
    *bytes = t;
    return 1;
}

JNIEXPORT jobject JNICALL Java_in_gov_valberio_auth_biometric_AuthPOC2FingerPrintAPI_compareTemplates(
        JNIEnv *env, jobject self, jbyteArray probeTemplate, jbyteArray candidateTemplate)
{
    jobject result = newObject(env, "in/gov/valberio/auth/biometric/MatchResult");
    unsigned char *probe = NULL, *candidate = NULL;
    int pw, ph, cw, ch;
    int valid = readTemplate(env, probeTemplate, &probe, &pw, &ph)
            & readTemplate(env, candidateTemplate, &candidate, &cw, &ch);
    if (!valid || pw != cw || ph != ch) {
        setString(env, result, "errorString", "Invalid template");
        free(probe);
        free(candidate);
        return result;
    }
    int blocks = (pw / BLOCK) * (ph / BLOCK), common = 0;
    double agreement = 0;
    for (int i = HEADER; i < HEADER + blocks; i++) {
        if (probe[i] == NO_RIDGES || candidate[i] == NO_RIDGES) continue;
        int difference = abs(probe[i] - candidate[i]);
        if (difference > 90) difference = 180 - difference;
        agreement += 1 - difference / 90.0;
        common++;
    }
    int score = common ? (int) lround(100 * agreement / common) : 0;
    setInt(env, result, "matchScore", score);
    setString(env, result, "errorString", score >= MATCH_THRESHOLD ? "Templates match" : "Templates do not match");
    free(probe);
    free(candidate);
    return result;
}
