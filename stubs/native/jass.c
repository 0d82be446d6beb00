/*
 * A JNI shim over Debian's libass (libjass.so, loaded by com/android/jass/AssLib.java): one function per native
 * that AssLibrary, AssRenderer and AssTrack call, with the arguments those callers pass. Java holds int handles,
 * mapped here to libass pointers through a table.
 */
#include <jni.h>
#include <ass/ass.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define N 1024
#define F(t, n) JNIEXPORT t JNICALL Java_com_android_jass_AssLib_##n
#define GET(h) ((h) > 0 && (h) <= N ? tab[(h) - 1].p : NULL)

/* a library is freed once disposed and left by its renderers and tracks (finalizers run in any order) */
typedef struct { void *p; int lib, refs, dead, color_on; unsigned color; } Slot;

static Slot tab[N];	/* handle = index + 1 */
static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
static jobject last;	/* the string of jstringPassingTest */

static int add(void *p, int lib)
{
	int i;
	if (!p)
		return 0;
	pthread_mutex_lock(&mu);
	for (i = 0; i < N && tab[i].p; i++)
		;
	if (i < N) {
		memset(&tab[i], 0, sizeof tab[i]);
		tab[i].p = p;
		tab[i].lib = lib;
		if (lib)
			tab[lib - 1].refs++;
	}
	pthread_mutex_unlock(&mu);
	return i < N ? i + 1 : 0;
}

static void drop_lib(int l)
{
	if (tab[l - 1].dead && !tab[l - 1].refs) {
		ass_library_done(tab[l - 1].p);
		tab[l - 1].p = NULL;
	}
}

static void drop(int h)
{
	int l;
	pthread_mutex_lock(&mu);
	l = tab[h - 1].lib;
	tab[h - 1].p = NULL;
	if (l) {
		tab[l - 1].refs--;
		drop_lib(l);
	}
	pthread_mutex_unlock(&mu);
}

/* UTF-8 bytes to a C string; NULL for null or empty */
static char *cstr(JNIEnv *e, jbyteArray a)
{
	jsize n = a ? (*e)->GetArrayLength(e, a) : 0;
	char *s = n ? malloc(n + 1) : NULL;
	if (s) {
		(*e)->GetByteArrayRegion(e, a, 0, n, (jbyte *)s);
		s[n] = 0;
	}
	return s;
}

F(jint, initLibrary)(JNIEnv *e, jclass c, jint sdk)
{
	return add(ass_library_init(), 0);
}

F(void, disposeLibrary)(JNIEnv *e, jclass c, jint l)
{
	if (!GET(l))
		return;
	pthread_mutex_lock(&mu);
	tab[l - 1].dead = 1;
	drop_lib(l);
	pthread_mutex_unlock(&mu);
}

F(void, setFontsDir)(JNIEnv *e, jclass c, jint l, jbyteArray dir)
{
	char *s = cstr(e, dir);
	if (GET(l))
		ass_set_fonts_dir(GET(l), s);
	free(s);
}

F(void, setExtractFonts)(JNIEnv *e, jclass c, jint l, jint on)
{
	if (GET(l))
		ass_set_extract_fonts(GET(l), on);
}

/* overrides: byte[] items "Style.Field=value" */
F(void, setStyleOverrides)(JNIEnv *e, jclass c, jint l, jobjectArray a)
{
	jsize i, n = a ? (*e)->GetArrayLength(e, a) : 0;
	char **v = calloc(n + 1, sizeof *v);
	for (i = 0; i < n; i++)
		v[i] = cstr(e, (*e)->GetObjectArrayElement(e, a, i));
	if (GET(l))
		ass_set_style_overrides(GET(l), v);
	for (i = 0; i < n; i++)
		free(v[i]);
	free(v);
}

/* name is a font file's path: its data is added under its file name */
F(void, addFont)(JNIEnv *e, jclass c, jint l, jbyteArray name)
{
	char *s = cstr(e, name), *d = NULL;
	FILE *f = s ? fopen(s, "rb") : NULL;
	long n = f && !fseek(f, 0, SEEK_END) ? ftell(f) : 0;
	if (n > 0 && GET(l) && (d = malloc(n)) && (rewind(f), fread(d, 1, n, f) == (size_t)n))
		ass_add_font(GET(l), strrchr(s, '/') ? strrchr(s, '/') + 1 : s, d, n);
	if (f)
		fclose(f);
	free(d);
	free(s);
}

F(void, clearFonts)(JNIEnv *e, jclass c, jint l)
{
	if (GET(l))
		ass_clear_fonts(GET(l));
}

F(void, jstringPassingTest)(JNIEnv *e, jclass c, jstring s)
{
	if (last)
		(*e)->DeleteGlobalRef(e, last);
	last = s ? (*e)->NewGlobalRef(e, s) : NULL;
}

F(jstring, jstringReturnTest)(JNIEnv *e, jclass c)
{
	return last ? (*e)->NewLocalRef(e, last) : NULL;
}

F(jint, initRenderer)(JNIEnv *e, jclass c, jint l)
{
	return GET(l) ? add(ass_renderer_init(GET(l)), l) : 0;
}

F(void, disposeRenderer)(JNIEnv *e, jclass c, jint r)
{
	if (GET(r)) {
		ass_renderer_done(GET(r));
		drop(r);
	}
}

F(void, setFrameSize)(JNIEnv *e, jclass c, jint r, jint w, jint h)
{
	if (GET(r))
		ass_set_frame_size(GET(r), w, h);
}

F(void, setMargins)(JNIEnv *e, jclass c, jint r, jint t, jint b, jint lt, jint rt)
{
	if (GET(r))
		ass_set_margins(GET(r), t, b, lt, rt);
}

F(void, setUseMargins)(JNIEnv *e, jclass c, jint r, jint use)
{
	if (GET(r))
		ass_set_use_margins(GET(r), use);
}

F(void, setAspectRatio)(JNIEnv *e, jclass c, jint r, jdouble dar, jdouble sar)
{
	if (GET(r))
		ass_set_aspect_ratio(GET(r), dar, sar);
}

F(void, setFontScale)(JNIEnv *e, jclass c, jint r, jdouble s)
{
	if (GET(r))
		ass_set_font_scale(GET(r), s);
}

F(void, setLineSpacing)(JNIEnv *e, jclass c, jint r, jdouble s)
{
	if (GET(r))
		ass_set_line_spacing(GET(r), s);
}

F(void, setFonts)(JNIEnv *e, jclass c, jint r, jbyteArray font, jbyteArray family, jint fc, jbyteArray conf, jint update)
{
	char *f = cstr(e, font), *fm = cstr(e, family), *cf = cstr(e, conf);
	if (GET(r))
		ass_set_fonts(GET(r), f, fm, fc, cf, update);
	free(f);
	free(fm);
	free(cf);
}

F(jint, fontsUpdate)(JNIEnv *e, jclass c, jint r)
{
	return GET(r) ? ass_fonts_update(GET(r)) : 0;
}

F(void, setCacheLimits)(JNIEnv *e, jclass c, jint r, jint glyphs, jint mb)
{
	if (GET(r))
		ass_set_cache_limits(GET(r), glyphs, mb);
}

F(jint, newTrack)(JNIEnv *e, jclass c, jint l)
{
	return GET(l) ? add(ass_new_track(GET(l)), l) : 0;
}

F(void, disposeTrack)(JNIEnv *e, jclass c, jint t)
{
	if (GET(t)) {
		ass_free_track(GET(t));
		drop(t);
	}
}

F(jint, readFile)(JNIEnv *e, jclass c, jint l, jbyteArray name, jbyteArray enc)
{
	char *f = cstr(e, name), *cp = cstr(e, enc);
	int h = f && GET(l) ? add(ass_read_file(GET(l), f, cp), l) : 0;
	free(f);
	free(cp);
	return h;
}

/* the text goes to libass as UTF-8 */
F(jint, readMemory)(JNIEnv *e, jclass c, jint l, jstring s)
{
	jmethodID m = (*e)->GetMethodID(e, (*e)->FindClass(e, "java/lang/String"), "getBytes", "(Ljava/lang/String;)[B");
	char *b = s ? cstr(e, (*e)->CallObjectMethod(e, s, m, (*e)->NewStringUTF(e, "UTF-8"))) : NULL;
	int h = b && GET(l) ? add(ass_read_memory(GET(l), b, strlen(b), NULL), l) : 0;
	free(b);
	return h;
}

F(jint, readStyles)(JNIEnv *e, jclass c, jint t, jbyteArray name, jbyteArray enc)
{
	char *f = cstr(e, name), *cp = cstr(e, enc);
	int r = f && GET(t) ? ass_read_styles(GET(t), f, cp) : 1;
	free(f);
	free(cp);
	return r;
}

F(void, processForceStyle)(JNIEnv *e, jclass c, jint t)
{
	if (GET(t))
		ass_process_force_style(GET(t));
}

F(jint, newStyle)(JNIEnv *e, jclass c, jint t)
{
	ASS_Track *tr = GET(t);
	ASS_Style *s;
	int i = tr ? ass_alloc_style(tr) : -1;
	if (i < 0)
		return i;
	s = &tr->styles[i];
	s->Name = strdup("Default");
	s->FontName = strdup("Arial");
	s->FontSize = 18;
	s->ScaleX = s->ScaleY = 1;
	s->PrimaryColour = 0xFFFFFF00;
	return i;
}

/* freed styles and events leave the track's arrays; the events of a freed style take style 0 */
F(void, disposeStyle)(JNIEnv *e, jclass c, jint t, jint sid)
{
	ASS_Track *tr = GET(t);
	int i;
	if (!tr || sid < 0 || sid >= tr->n_styles)
		return;
	ass_free_style(tr, sid);
	memmove(&tr->styles[sid], &tr->styles[sid + 1], (--tr->n_styles - sid) * sizeof *tr->styles);
	for (i = 0; i < tr->n_events; i++)
		if (tr->events[i].Style > sid)
			tr->events[i].Style--;
		else if (tr->events[i].Style == sid)
			tr->events[i].Style = 0;
}

F(jint, newEvent)(JNIEnv *e, jclass c, jint t)
{
	ASS_Track *tr = GET(t);
	int i = tr ? ass_alloc_event(tr) : -1;
	if (i < 0)
		return i;
	tr->events[i].Name = strdup("");
	tr->events[i].Effect = strdup("");
	tr->events[i].Text = strdup("");
	return i;
}

F(void, disposeEvent)(JNIEnv *e, jclass c, jint t, jint eid)
{
	ASS_Track *tr = GET(t);
	if (!tr || eid < 0 || eid >= tr->n_events)
		return;
	ass_free_event(tr, eid);
	memmove(&tr->events[eid], &tr->events[eid + 1], (--tr->n_events - eid) * sizeof *tr->events);
}

F(jlong, stepSub)(JNIEnv *e, jclass c, jint t, jlong tm, jint move)
{
	return GET(t) ? ass_step_sub(GET(t), tm, move) : 0;
}

/* when on, the text itself is drawn in the ARGB colour */
F(void, EnableColor)(JNIEnv *e, jclass c, jint r, jint on, jint color)
{
	if (GET(r)) {
		tab[r - 1].color_on = on;
		tab[r - 1].color = color;
	}
}

/* src RGB of c with coverage k, over the non-premultiplied ARGB d */
static unsigned over(unsigned d, unsigned c, int k)
{
	int dw = (d >> 24) * (255 - k) / 255, a = k + dw, i;
	unsigned o = (unsigned)a << 24;
	for (i = 0; i < 3; i++)
		o |= (((c >> (24 - 8 * i)) & 255) * k + ((d >> (16 - 8 * i)) & 255) * dw) / a << (16 - 8 * i);
	return o;
}

/* draws over the buffer and returns libass's change flag */
F(jint, renderFrameToBuffer)(JNIEnv *e, jclass c, jint r, jint t, jintArray buf, jlong tm, jint w, jint h)
{
	ASS_Image *im;
	jint *px;
	unsigned col;
	int chg = 0, x, y, k, X, Y;
	if (!GET(r) || !GET(t))
		return 0;
	if ((*e)->GetArrayLength(e, buf) < (jlong)w * h) {
		(*e)->ThrowNew(e, (*e)->FindClass(e, "java/lang/IllegalArgumentException"), "buffer smaller than width*height");
		return 0;
	}
	im = ass_render_frame(GET(r), GET(t), tm, &chg);
	px = (*e)->GetPrimitiveArrayCritical(e, buf, NULL);
	for (; im; im = im->next) {
		col = tab[r - 1].color_on && im->type == IMAGE_TYPE_CHARACTER ? tab[r - 1].color << 8 | (im->color & 255) : im->color;
		for (y = 0; y < im->h; y++)
			for (x = 0; x < im->w; x++) {
				X = im->dst_x + x;
				Y = im->dst_y + y;
				k = im->bitmap[y * im->stride + x] * (255 - (col & 255)) / 255;
				if (k && X >= 0 && Y >= 0 && X < w && Y < h)
					px[Y * w + X] = over(px[Y * w + X], col, k);
			}
	}
	(*e)->ReleasePrimitiveArrayCritical(e, buf, px, 0);
	return chg;
}

/* replaces every old with new in the Text of the events selected (sel[i] != 0; all when sel is NULL); returns the count */
static int change(JNIEnv *e, jint t, jbyteArray old, jbyteArray new, jint *sel, jsize nsel)
{
	ASS_Track *tr = GET(t);
	char *a = cstr(e, old), *b = cstr(e, new), *s, *q, *o, *r;
	size_t la = a ? strlen(a) : 0, lb = b ? strlen(b) : 0, n;
	int i, cnt = 0;
	for (i = 0; tr && a && i < tr->n_events; i++) {
		if (sel && (i >= nsel || !sel[i]))
			continue;
		for (n = 0, q = tr->events[i].Text; (q = strstr(q, a)); q += la)
			n++;
		if (!n)
			continue;
		o = r = malloc(strlen(tr->events[i].Text) + n * lb + 1);
		for (s = tr->events[i].Text; (q = strstr(s, a)); s = q + la) {
			memcpy(o, s, q - s);
			memcpy(o += q - s, b, lb);
			o += lb;
		}
		strcpy(o, s);
		free(tr->events[i].Text);
		tr->events[i].Text = r;
		cnt += n;
	}
	free(a);
	free(b);
	return cnt;
}

/* AssTrack passes 0 */
F(jint, textChange__I_3B_3BI)(JNIEnv *e, jclass c, jint t, jbyteArray old, jbyteArray new, jint replace)
{
	return change(e, t, old, new, NULL, 0);
}

F(jint, textChange__I_3B_3B_3I)(JNIEnv *e, jclass c, jint t, jbyteArray old, jbyteArray new, jintArray sel)
{
	jint *s = sel ? (*e)->GetIntArrayElements(e, sel, NULL) : NULL;
	int n = change(e, t, old, new, s, s ? (*e)->GetArrayLength(e, sel) : 0);
	if (s)
		(*e)->ReleaseIntArrayElements(e, sel, s, JNI_ABORT);
	return n;
}
