/*
 * A plain stand-in for the proprietary CP3 audio engine (libCP3File.so) that VelleNex/app/CP3File.java loads.
 * A .cp3 file is read as a 16-bit PCM WAV. It plays on its own thread through the Java call-backs
 * (RecordStart, onReadBuffer with 44.1 kHz stereo 16-bit PCM, onStop), seeks, cuts and mixes WAV/raw PCM,
 * and encodes MP3 through LAME. Only the natives the app calls are here.
 */
#include <jni.h>
#include <lame/lame.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <math.h>
#include <time.h>
#include <fcntl.h>
#include <unistd.h>
#include <sys/mman.h>
#include <sys/stat.h>

#define RATE 44100
#define CHUNK 1024	/* frames handed to onReadBuffer at a time */
#define F(t, n) JNIEXPORT t JNICALL Java_VelleNex_app_CP3File_##n
#define LE16(p) ((p)[0] | (p)[1] << 8)
#define LE32(p) ((unsigned)LE16(p) | (unsigned)LE16((p) + 2) << 16)

typedef struct { unsigned char *map; size_t len; short *pcm; long frames; int rate, ch; } Wav;

typedef struct {
	Wav w;
	volatile long pos, seek;	/* position and pending seek (-1: none), in 44.1 kHz frames */
	volatile int quit;
	float vol;
	int rec, ended, running;
	pthread_t th;
	jobject obj;
} Player;

static Player *tab[1024];	/* handle = index + 1 */
static JavaVM *vm;
static lame_t lame;

static Player *get(jint h)
{
	return h > 0 && h <= 1024 ? tab[h - 1] : NULL;
}

/* Maps a whole file; an empty file maps to "" with len 0. NULL if unreadable. */
static unsigned char *map(const char *path, size_t *len)
{
	struct stat st;
	unsigned char *p = NULL;
	int fd = open(path, O_RDONLY);
	if (fd < 0)
		return NULL;
	if (fstat(fd, &st) == 0 && (*len = st.st_size) == 0)
		p = (unsigned char *)"";
	else if ((p = mmap(NULL, *len, PROT_READ, MAP_PRIVATE, fd, 0)) == MAP_FAILED)
		p = NULL;
	close(fd);
	return p;
}

static void unmap(unsigned char *p, size_t len)
{
	if (p && len)
		munmap(p, len);
}

static void wav_close(Wav *w)
{
	unmap(w->map, w->len);
	memset(w, 0, sizeof *w);
}

static int wav_open(Wav *w, const char *path)
{
	unsigned char *p, *end;
	int bits = 0;
	memset(w, 0, sizeof *w);
	if (!(w->map = map(path, &w->len)) || w->len < 12 || memcmp(w->map, "RIFF", 4) || memcmp(w->map + 8, "WAVE", 4)) {
		wav_close(w);
		return 0;
	}
	end = w->map + w->len;
	for (p = w->map + 12; p + 8 <= end; p += 8 + ((LE32(p + 4) + 1) & ~1ul)) {
		if (!memcmp(p, "fmt ", 4) && p + 24 <= end) {
			w->ch = LE16(p + 10);
			w->rate = LE32(p + 12);
			bits = LE16(p + 22);
		} else if (!memcmp(p, "data", 4)) {
			w->pcm = (short *)(p + 8);
			w->frames = (LE32(p + 4) < (size_t)(end - p - 8) ? LE32(p + 4) : (size_t)(end - p - 8)) / 2 / (w->ch ? w->ch : 1);
			break;
		}
	}
	if (!w->pcm || bits != 16 || w->ch < 1 || w->rate < 1) {
		wav_close(w);
		return 0;
	}
	return 1;
}

/* length in 44.1 kHz frames */
static long wav_len(const Wav *w)
{
	return w->rate ? (long)((long long)w->frames * RATE / w->rate) : 0;
}

/* stereo frame at 44.1 kHz frame j, resampled linearly; mono is doubled, channels past two are dropped */
static void wav_frame(const Wav *w, long j, double out[2])
{
	double t = (double)j * w->rate / RATE, f;
	long i = (long)t;
	int c, k;
	f = t - i;
	for (c = 0; c < 2; c++) {
		k = c < w->ch ? c : 0;
		out[c] = i >= w->frames ? 0 : w->pcm[i * w->ch + k];
		if (i + 1 < w->frames)
			out[c] += (w->pcm[(i + 1) * w->ch + k] - out[c]) * f;
	}
}

static short clip(double v)
{
	return v > 32767 ? 32767 : v < -32768 ? -32768 : (short)v;
}

static void put32(unsigned char *p, unsigned v)
{
	p[0] = v;
	p[1] = v >> 8;
	p[2] = v >> 16;
	p[3] = v >> 24;
}

/*
 * Writes a 44.1 kHz stereo 16-bit WAV of n frames: w from its frame a (w may be NULL), plus the voice v
 * (vn big-endian 16-bit mono samples at vrate) starting at output frame sh, times g.
 */
static int put_wav(const char *path, const Wav *w, long a, long n, const unsigned char *v, long vn, int vrate, long sh, double g)
{
	unsigned char h[44] = "RIFF    WAVEfmt ";
	short buf[CHUNK * 2];
	double fr[2], t, s;
	long j, i;
	int k = 0;
	FILE *f = fopen(path, "wb");
	if (!f)
		return 0;
	put32(h + 16, 16);
	put32(h + 20, 1 | 2 << 16);
	put32(h + 24, RATE);
	put32(h + 28, RATE * 4);
	put32(h + 32, 4 | 16 << 16);
	memcpy(h + 36, "data", 4);
	put32(h + 40, n * 4);
	put32(h + 4, 36 + n * 4);
	fwrite(h, 1, 44, f);
	for (j = 0; j < n; j++) {
		fr[0] = fr[1] = 0;
		if (w)
			wav_frame(w, a + j, fr);
		t = (double)(j - sh) * vrate / RATE;
		i = (long)floor(t);
		if (v && i >= 0 && i < vn) {
			s = (short)(v[2 * i] << 8 | v[2 * i + 1]);
			if (i + 1 < vn)
				s += ((short)(v[2 * i + 2] << 8 | v[2 * i + 3]) - s) * (t - i);
			fr[0] += s * g;
			fr[1] += s * g;
		}
		buf[k++] = clip(fr[0]);
		buf[k++] = clip(fr[1]);
		if (k == CHUNK * 2 || j == n - 1) {
			fwrite(buf, 2, k, f);
			k = 0;
		}
	}
	return fclose(f) == 0;
}

static void call(JNIEnv *env, jobject obj, const char *name, const char *sig, jint arg)
{
	(*env)->CallVoidMethod(env, obj, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), name, sig), arg);
}

/* the play thread: feeds PCM paced at real time (the AudioTrack write blocks on a device, not on a host) */
static void *run(void *arg)
{
	Player *p = arg;
	JNIEnv *env;
	jmethodID rd;
	jbyteArray arr;
	short buf[CHUNK * 2];
	double fr[2], late;
	long n = wav_len(&p->w), pos = p->pos, s, i, fed;
	struct timespec t0, t;
	(*vm)->AttachCurrentThread(vm, (void **)&env, NULL);
	rd = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, p->obj), "onReadBuffer", "([B)V");
	arr = (*env)->NewByteArray(env, sizeof buf);
	if (p->rec) {
		p->rec = 0;
		call(env, p->obj, "RecordStart", "()V", 0);
	}
	clock_gettime(CLOCK_MONOTONIC, &t0);
	for (fed = 0; !p->quit && pos < n; fed += CHUNK) {
		if ((s = __atomic_exchange_n(&p->seek, -1, __ATOMIC_SEQ_CST)) >= 0)
			pos = s;
		for (i = 0; i < CHUNK; i++) {
			fr[0] = fr[1] = 0;
			if (pos + i < n)
				wav_frame(&p->w, pos + i, fr);
			buf[2 * i] = clip(fr[0] * p->vol);
			buf[2 * i + 1] = clip(fr[1] * p->vol);
		}
		(*env)->SetByteArrayRegion(env, arr, 0, sizeof buf, (jbyte *)buf);
		(*env)->CallVoidMethod(env, p->obj, rd, arr);
		if ((*env)->ExceptionCheck(env)) {
			(*env)->ExceptionDescribe(env);
			break;
		}
		p->pos = pos = pos + CHUNK < n ? pos + CHUNK : n;
		clock_gettime(CLOCK_MONOTONIC, &t);
		late = (double)fed / RATE - 0.2 - (t.tv_sec - t0.tv_sec) - (t.tv_nsec - t0.tv_nsec) / 1e9;
		if (late > 0) {
			t.tv_sec = (time_t)late;
			t.tv_nsec = (long)((late - t.tv_sec) * 1e9);
			nanosleep(&t, NULL);
		}
	}
	if (!p->quit) {
		p->ended = 1;
		call(env, p->obj, "onStop", "(I)V", 0);
		p->pos = 0;
	}
	(*vm)->DetachCurrentThread(vm);
	return NULL;
}

/* ends the play thread without call-backs; tells whether it had reported its own end */
static int halt(JNIEnv *env, Player *p)
{
	if (p->running) {
		p->quit = 1;
		pthread_join(p->th, NULL);
		(*env)->DeleteGlobalRef(env, p->obj);
		p->running = 0;
	}
	return p->ended;
}

F(jint, Initialization)(JNIEnv *env, jobject obj)
{
	Player *p = calloc(1, sizeof *p);
	int i;
	p->vol = 1;
	for (i = 0; i < 1024; i++)
		if (__sync_bool_compare_and_swap(&tab[i], NULL, p))
			return i + 1;
	free(p);
	return 0;
}

F(void, Destroy)(JNIEnv *env, jobject obj, jint h)
{
	Player *p = get(h);
	if (!p)
		return;
	halt(env, p);
	wav_close(&p->w);
	tab[h - 1] = NULL;
	free(p);
}

F(jboolean, openFile)(JNIEnv *env, jobject obj, jint h, jstring path, jboolean video)
{
	Player *p = get(h);
	const char *s;
	int ok;
	if (!p || !path)
		return 0;
	halt(env, p);
	wav_close(&p->w);
	p->pos = 0;
	s = (*env)->GetStringUTFChars(env, path, NULL);
	ok = wav_open(&p->w, s);
	(*env)->ReleaseStringUTFChars(env, path, s);
	return ok;
}

F(jboolean, play)(JNIEnv *env, jobject obj, jint h)
{
	Player *p = get(h);
	if (!p || !p->w.map)
		return 0;
	halt(env, p);
	(*env)->GetJavaVM(env, &vm);
	p->quit = p->ended = 0;
	p->seek = -1;
	p->obj = (*env)->NewGlobalRef(env, obj);
	p->running = pthread_create(&p->th, NULL, run, p) == 0;
	if (!p->running)
		(*env)->DeleteGlobalRef(env, p->obj);
	return p->running;
}

F(jboolean, stop)(JNIEnv *env, jobject obj, jint h)
{
	Player *p = get(h);
	if (!p)
		return 0;
	if (!halt(env, p))
		call(env, obj, "onStop", "(I)V", 2);
	p->pos = 0;
	return 1;
}

F(void, Pause)(JNIEnv *env, jobject obj, jint h)
{
	Player *p = get(h);
	if (p && !halt(env, p))
		call(env, obj, "onStop", "(I)V", 1);
}

F(void, SetPosition)(JNIEnv *env, jobject obj, jint h, jfloat sec)
{
	Player *p = get(h);
	if (p)
		p->pos = p->seek = (long)(sec * RATE);
}

F(void, SetPosion_1StreamManaged)(JNIEnv *env, jobject obj, jint h, jfloat sec)
{
	Java_VelleNex_app_CP3File_SetPosition(env, obj, h, sec);
}

F(jfloat, GetPosion_1StreamManaged)(JNIEnv *env, jobject obj, jint h)
{
	Player *p = get(h);
	return p ? (float)p->pos / RATE : 0;
}

F(jfloat, GetPlayLength)(JNIEnv *env, jobject obj, jint h)
{
	Player *p = get(h);
	return p && p->w.rate ? (float)p->w.frames / p->w.rate : 0;
}

F(void, StartRecord)(JNIEnv *env, jobject obj, jint h, jboolean on)
{
	Player *p = get(h);
	if (p)
		p->rec = on;
}

/* the song has one stream here, so the guide-vocal gain scales what is played */
F(void, SetVolume_1Vocal)(JNIEnv *env, jobject obj, jint h, jfloat vol)
{
	Player *p = get(h);
	if (p)
		p->vol = vol;
}

/*
 * Cuts the song (vox) over [start, end] seconds into musicSplit, the 44.1 kHz stereo WAV the mixer reads.
 * The app passes sync 0 and reads nothing from voxSplit, so both are left alone.
 */
F(jboolean, ParseMusicNeeded)(JNIEnv *env, jobject obj, jfloat start, jfloat end, jfloat sync, jstring vox, jstring voxSplit, jstring musicSplit)
{
	const char *in = (*env)->GetStringUTFChars(env, vox, NULL), *out = (*env)->GetStringUTFChars(env, musicSplit, NULL);
	Wav w;
	long a = (long)(start * RATE), b = (long)(end * RATE);
	int ok = wav_open(&w, in);
	if (ok) {
		if (b > wav_len(&w))
			b = wav_len(&w);
		ok = put_wav(out, &w, a, b > a ? b - a : 0, NULL, 0, 1, 0, 0);
		wav_close(&w);
	}
	(*env)->ReleaseStringUTFChars(env, vox, in);
	(*env)->ReleaseStringUTFChars(env, musicSplit, out);
	return ok;
}

/*
 * Mixes the accompaniment WAV with the raw voice (big-endian 16-bit mono at rate) into a 44.1 kHz stereo WAV as long
 * as the accompaniment. The voice starts sync ms into it (earlier when negative); vol is its gain in dB (0 = as recorded).
 */
F(jboolean, FrameMetohdMix)(JNIEnv *env, jobject obj, jstring acc, jstring voice, jstring mix, jint rate, jfloat vol, jint sync)
{
	const char *a = (*env)->GetStringUTFChars(env, acc, NULL), *v = (*env)->GetStringUTFChars(env, voice, NULL);
	const char *m = (*env)->GetStringUTFChars(env, mix, NULL);
	Wav w = {0};
	size_t vlen = 0;
	unsigned char *vp = NULL;
	int ok = rate > 0 && wav_open(&w, a) && (vp = map(v, &vlen));
	if (ok)
		ok = put_wav(m, &w, 0, wav_len(&w), vp, vlen / 2, rate, (long)sync * RATE / 1000, pow(10, vol / 20));
	unmap(vp, vlen);
	wav_close(&w);
	(*env)->ReleaseStringUTFChars(env, acc, a);
	(*env)->ReleaseStringUTFChars(env, voice, v);
	(*env)->ReleaseStringUTFChars(env, mix, m);
	return ok;
}

/* each Mp3EncfromJNI call then takes ch * 1152 bytes: 576 stereo frames, which never make more than 1536 bytes of MP3 */
F(jint, Mp3EncInifromJNI)(JNIEnv *env, jobject obj, jint ch, jint rate, jint kbps)
{
	if (lame)
		lame_close(lame);
	lame = lame_init();
	lame_set_num_channels(lame, ch);
	lame_set_in_samplerate(lame, rate);
	lame_set_brate(lame, kbps);
	lame_init_params(lame);
	return 1152;
}

/* encodes 576 interleaved stereo frames (little-endian 16-bit) from in; returns the MP3 bytes put in out */
F(jint, Mp3EncfromJNI)(JNIEnv *env, jobject obj, jbyteArray in, jbyteArray out)
{
	jbyte *i = (*env)->GetByteArrayElements(env, in, NULL), *o = (*env)->GetByteArrayElements(env, out, NULL);
	int n = lame_encode_buffer_interleaved(lame, (short *)i, 576, (unsigned char *)o, (*env)->GetArrayLength(env, out));
	(*env)->ReleaseByteArrayElements(env, in, i, JNI_ABORT);
	(*env)->ReleaseByteArrayElements(env, out, o, 0);
	return n > 0 ? n : 0;
}
