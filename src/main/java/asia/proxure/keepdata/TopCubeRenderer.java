/*
 * Draws a six-faced textured cube through the OpenGL ES 1.x fixed pipeline. The constructor moves
 * the starting activity onto face 0, builds the vertex and texture-coordinate buffers once, and
 * resets the rotation. onSurfaceCreated sets GL state and marks textures as unloaded. onDrawFrame
 * then loads textures when needed, applies the translation, the two angles and mRotateMatrix, and
 * draws each face with one of three texture sets: flash, front or normal. Setters write volatile
 * fields so the GL thread sees values set from another thread; setOnStoped(false) makes the next
 * frame rebuild every face image, which refreshes the calendar date.
 */
package asia.proxure.keepdata;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Calendar;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.fendelia.R;

/**
 * トップメニューのキューブを描画するクラス。
 * 面の並び(画像インデックス)は 0:前 1:左 2:右 3:後 4:上 5:下 で、TopTouchSurfaceView の
 * surface2BitmapIndex と対応する。回転は TopTouchSurfaceView が mRotateMatrix に書き込む。
 */
class TopCubeRenderer implements GLSurfaceView.Renderer {

	/**
	 * Degrees about the X axis, read on every frame and applied before mRotateMatrix.
	 */
	public float mAngleX = 0.0f;
	/**
	 * Degrees about the Y axis, applied after the X rotation and before mRotateMatrix.
	 */
	public float mAngleY = 0.0f;
	/**
	 * Column-major 4x4 matrix multiplied into the modelview on every frame; resetCube sets it back
	 * to identity.
	 */
	public float[] mRotateMatrix = new float[16];

	/**
	 * Each face image is a 256x256 bitmap, a power-of-two size for texture upload.
	 */
	private static final int TEX_SIZE = 256;
	private static final int FACE_NUM = 6;

	/** 設定画面のキューブ初期選択(0:共有,1:画像,2:メモ,3:ボイス,4:カレンダ,5:電話帳) → アクティビティ番号 */
	private static final int[] INDEX_TO_ACTIVITY = { 6, 4, 5, 3, 1, 2 };

	/** [通常,前面,フラッシュ][アクティビティ番号-1] (1:カレンダ,2:電話帳,3:ボイス,4:画像,5:メモ,6:共有) */
	private static final int[][] TEX_TBL = {
		{ R.drawable.texcal, R.drawable.texpb, R.drawable.texvoice,
			R.drawable.texalbum, R.drawable.texmemo, R.drawable.texsend },
		{ R.drawable.texcal, R.drawable.texpb_pop, R.drawable.texvoice_pop,
			R.drawable.texalbum_pop, R.drawable.texmemo_pop, R.drawable.texsend_pop },
		{ R.drawable.texcal_flash, R.drawable.texpb_flash, R.drawable.texvoice_flash,
			R.drawable.texalbum_flash, R.drawable.texmemo_flash, R.drawable.texsend_flash },
	};

	/** 面ごとの頂点(左下,右下,左上,右上:外から見た向き) */
	private static final float[] VERTICES = {
		-1, -1,  1,   1, -1,  1,  -1,  1,  1,   1,  1,  1,	// 前
		-1, -1, -1,  -1, -1,  1,  -1,  1, -1,  -1,  1,  1,	// 左
		 1, -1,  1,   1, -1, -1,   1,  1,  1,   1,  1, -1,	// 右
		 1, -1, -1,  -1, -1, -1,   1,  1, -1,  -1,  1, -1,	// 後
		-1,  1,  1,   1,  1,  1,  -1,  1, -1,   1,  1, -1,	// 上
		-1, -1, -1,   1, -1, -1,  -1, -1,  1,   1, -1,  1,	// 下
	};

	private Activity mActivity;
	private TopCubeCalendarBuilder mCalendarBuilder;
	/** 面(画像インデックス)ごとのアクティビティ番号 */
	private int[] mFaceActivity = { 6, 1, 2, 3, 4, 5 };
	/**
	 * Three sets of six face images in one array, at index set * FACE_NUM + face; for example, the
	 * flash image of face 2 is at 2 * 6 + 2 = 14. mTexIds uses the same layout.
	 */
	private Bitmap[] mBitmaps = new Bitmap[FACE_NUM * 3];
	private int[] mTexIds = new int[FACE_NUM * 3];
	private FloatBuffer mVertexBuffer;
	private FloatBuffer mTexBuffer;

	private volatile int mActivityKind;
	private volatile int mFlashFlag = -1;
	private volatile boolean mOnStoped = true;
	/**
	 * Written only from the GL callbacks; false makes the next onDrawFrame upload all 18 textures
	 * again.
	 */
	private boolean mTexLoaded = false;

	/**
	 * The view's context must be an Activity because of the cast, and startTop must be 0 to 5 or
	 * index2ActivityNo throws ArrayIndexOutOfBoundsException.
	 */
	public TopCubeRenderer(TopTouchSurfaceView view, int startTop) {
		mActivity = (Activity) view.getContext();
		mCalendarBuilder = new TopCubeCalendarBuilder(mActivity);

		// 初期選択のアクティビティを前面に入れ替える(TopTouchSurfaceView.getActivity と同じ)
		mActivityKind = index2ActivityNo(startTop);
		// Swaps the start activity with face 0. For example, startTop 2 gives activity 5, found at
		// i = 5, so {6,1,2,3,4,5} becomes {5,1,2,3,4,6}. For startTop 0, activity 6 is already at
		// i = 0 and the swap changes nothing.
		for (int i = 0; i < FACE_NUM; i++) {
			if (mFaceActivity[i] == mActivityKind) {
				mFaceActivity[i] = mFaceActivity[0];
				mFaceActivity[0] = mActivityKind;
				break;
			}
		}

		mVertexBuffer = toBuffer(VERTICES);
		// Every face gets the same coordinates, in the vertex order lower-left, lower-right,
		// upper-left, upper-right. t is 1 at the bottom because the bitmap's top row is uploaded
		// as t = 0, so the image appears upright.
		float[] texCoords = new float[FACE_NUM * 8];
		for (int i = 0; i < FACE_NUM; i++) {
			System.arraycopy(new float[] { 0, 1, 1, 1, 0, 0, 1, 0 }, 0, texCoords, i * 8, 8);
		}
		mTexBuffer = toBuffer(texCoords);
		resetCube();
	}

	/**
	 * No range check; an index outside 0 to 5 throws.
	 */
	public int index2ActivityNo(int index) {
		return INDEX_TO_ACTIVITY[index];
	}

	/** 前面のアクティビティ(その面は _pop 画像で描く) */
	public void setActivityKind(int activityNo) {
		mActivityKind = activityNo;
	}

	/** フラッシュ表示する面の画像インデックス、-1で解除 */
	public void setFlashFlag(int index) {
		mFlashFlag = index;
	}

	/** false(onStop時)で次の描画時に画像を作り直す(カレンダ面の日付を更新) */
	public void setOnStoped(boolean onStoped) {
		mOnStoped = onStoped;
	}

	public void resetCube() {
		Matrix.setIdentityM(mRotateMatrix, 0);
	}

	/**
	 * Recycles and nulls every face image, so the mBitmaps[0] == null test in loadTextures
	 * rebuilds them. Textures already uploaded stay on the GPU until loadTextures deletes them.
	 */
	public void relaseAllBitmap() {
		for (int i = 0; i < mBitmaps.length; i++) {
			if (mBitmaps[i] != null) {
				mBitmaps[i].recycle();
				mBitmaps[i] = null;
			}
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Black background, depth testing so hidden faces are covered, and the fixed buffers bound
		// once per GL context.
		gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexBuffer);
		// 新しいコンテキストではテクスチャを読み込み直す
		mTexLoaded = false;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// 45 degree field of view with near plane 1 and far plane 20. The cube, moved to z = -7
		// with half-size 1, lies between them.
		GLU.gluPerspective(gl, 45.0f, (float) width / height, 1.0f, 20.0f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// A pending stop: the images are dropped and marked for reload, and the flag is set back
		// so this happens only once per stop.
		if (!mOnStoped) {
			relaseAllBitmap();
			mTexLoaded = false;
			mOnStoped = true;
		}
		if (!mTexLoaded) {
			loadTextures(gl);
		}
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glLoadIdentity();
		// Moves the cube 7 units away so that it lies inside the frustum.
		gl.glTranslatef(0.0f, 0.0f, -7.0f);
		gl.glRotatef(mAngleX, 1.0f, 0.0f, 0.0f);
		gl.glRotatef(mAngleY, 0.0f, 1.0f, 0.0f);
		// Multiplied last, so mRotateMatrix rotates the cube in its own space before the fixed
		// angle rotations act on it.
		gl.glMultMatrixf(mRotateMatrix, 0);

		for (int i = 0; i < FACE_NUM; i++) {
			// Flash beats front, which beats normal. For example, with mFlashFlag 3, face 3 binds
			// mTexIds[2 * 6 + 3] = mTexIds[15]. The face whose activity equals mActivityKind uses
			// set 1, and every other face uses set 0.
			int set = (i == mFlashFlag) ? 2 : (mFaceActivity[i] == mActivityKind ? 1 : 0);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, mTexIds[set * FACE_NUM + i]);
			// Face i uses vertices 4i to 4i+3, drawn as a strip of two triangles.
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, i * 4, 4);
		}
	}

	/**
	 * Rebuilds the images only when they are missing, then replaces all 18 texture names and
	 * uploads each image. The images are kept, so a new GL context can upload them again without
	 * redrawing.
	 */
	private void loadTextures(GL10 gl) {
		if (mBitmaps[0] == null) {
			createBitmaps();
		}
		// Frees the previous texture names. On the first load the ids are all 0, which
		// glDeleteTextures ignores.
		gl.glDeleteTextures(mTexIds.length, mTexIds, 0);
		gl.glGenTextures(mTexIds.length, mTexIds, 0);
		for (int i = 0; i < mTexIds.length; i++) {
			gl.glBindTexture(GL10.GL_TEXTURE_2D, mTexIds[i]);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, mBitmaps[i], 0);
		}
		mTexLoaded = true;
	}

	/**
	 * 面の画像を TEX_SIZE 四方で作成する。カレンダ面には今日の日付を重ねる。
	 */
	private void createBitmaps() {
		// The date image is generated once and drawn on the calendar face (activity 1) of all
		// three sets, then recycled after the loops.
		Resources res = mActivity.getResources();
		Bitmap date = mCalendarBuilder.generateBitmap(Calendar.getInstance());
		Rect dst = new Rect(0, 0, TEX_SIZE, TEX_SIZE);
		for (int set = 0; set < 3; set++) {
			for (int i = 0; i < FACE_NUM; i++) {
				Bitmap bitmap = Bitmap.createBitmap(TEX_SIZE, TEX_SIZE, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				// The table column is activity number minus 1; for example, activity 6 uses column
				// 5. The row is the texture set.
				Bitmap src = BitmapFactory.decodeResource(res, TEX_TBL[set][mFaceActivity[i] - 1]);
				// A null source rect scales the whole decoded image into the 256x256 target.
				canvas.drawBitmap(src, null, dst, null);
				src.recycle();
				if (mFaceActivity[i] == 1) {
					canvas.drawBitmap(date, null, dst, null);
				}
				mBitmaps[set * FACE_NUM + i] = bitmap;
			}
		}
		date.recycle();
	}

	/**
	 * GL reads vertex data from native memory, so the buffer is direct and in native byte order,
	 * with 4 bytes per float. position(0) makes GL read from the first value.
	 */
	private static FloatBuffer toBuffer(float[] values) {
		FloatBuffer fb = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		fb.put(values);
		fb.position(0);
		return fb;
	}
}
