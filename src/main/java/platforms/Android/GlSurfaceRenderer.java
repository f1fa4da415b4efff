/*
 * Singleton GraphicsContext that draws rectangles, ovals and rounded rectangles with OpenGL ES 1.x
 * and turns its integer clip rectangle into a GL scissor box. The surface lifecycle is driven by
 * flags under the object's monitor. attachSurface and setSize prepare state, and resumeRendering
 * and pauseRendering choose the mode. onSurfaceChanged then creates or destroys the EGL surface
 * and, once the size is known, rebuilds the meshes and GL state. detachSurface blocks until
 * onSurfaceChanged runs while not running. Every drawing call first checks isReady, so calls made
 * before setup or after a pause draw nothing.
 */
package platforms.Android;

import game.GameLoop;
import game.GameMain;

import app.math.Viewport;

import platforms.render.ResourceManager;

import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;
import android.view.SurfaceHolder;

import java.util.regex.Pattern;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import platforms.Android.tools.BatchPainter;
import platforms.Android.tools.EglHelper;
import platforms.Android.tools.GlUtil;
import platforms.Android.tools.ShapeMesh;

/**
 * Draws the game's graphics with OpenGL ES.
 */
public final class GlSurfaceRenderer extends GraphicsContext
{
   private static Object lock = new Object();
   private static volatile GlSurfaceRenderer instance = null;

   /** Current clip rectangle. */
   private Rect clipRect = new Rect();

   private int[] eglConfigAttribs = {
            EGL10.EGL_DEPTH_SIZE, 0,
            EGL10.EGL_NONE
   };

   private boolean useEglChooseConfig = true;

   private int color;
   /** Unit quad meshes for outlined and filled rectangles. */
   private ShapeMesh rectOutline, rectFilled;
   /** Unit oval outline mesh. */
   private ShapeMesh ovalOutline;
   /** Unit filled oval mesh. */
   private ShapeMesh ovalFilled;

   private boolean surfaceReady = false;
   private boolean paused = true;
   private boolean drawing = false;
   private boolean running = false;
   private boolean needsInit = true;
   private boolean needsRedraw = false;

   private EglHelper eglHelper = new EglHelper();
   private Rect scratchRect = new Rect();

   private Rect viewportRect;

   /**
    * Half-pixel shift added to positions and taken from sizes so lines land on pixel centres;
    * onSurfaceChanged sets it to 0 when GlUtil reports a software renderer.
    */
   private float pixelOffset = 0.5F;

   private GlSurfaceRenderer()
   {
      width = 0;
      height = 0;
      Viewport.origin = this;

      viewportRect = new Rect(0, 0, 0, 0);

      if (Pattern.matches("(.*sapphire.*)", Build.DEVICE.toLowerCase()))
         useEglChooseConfig = false;
   }

   /**
    * Double-checked creation under lock; instance is volatile, so no thread sees it before it is
    * fully constructed.
    */
   public static GlSurfaceRenderer getInstance() {
      if (instance == null) {
         synchronized (lock) {
            if (instance == null)
               instance = new GlSurfaceRenderer();
         }
      }

      return instance;
   }

   @Override
   public final int getClipX() {
      return clipRect.left;
   }

   @Override
   public final int getClipY() {
      return clipRect.top;
   }

   @Override
   public final int getClipWidth() {
      return clipRect.right - clipRect.left;
   }

   @Override
   public final int getClipHeight() {
      return clipRect.bottom - clipRect.top;
   }

   /**
    * Maps the clip rectangle, given in view coordinates relative to offsetX and offsetY, onto the
    * GL scissor box; it does nothing unless isReady, so callers that run before drawing is set
    * must apply it again later.
    */
   private void applyScissor(Rect clipRect)
   {
      if (isReady()) {
         // Flushed before the scissor changes so batched drawing already queued is issued under
         // the old clip.
         batchPainter.flush();
         gl10.glEnable(GL10.GL_SCISSOR_TEST);
         // glScissor coordinate system starts at bottom left corner
         if (clipRect.width() > 0 && clipRect.height() > 0) {
            int left = offsetX + clipRect.left;
            // GL measures y from the bottom, so the clip's bottom edge is flipped against the view
            // height: with viewZoneHeight 480, offsetY 0 and a clip from top 10 to bottom 110,
            // bottom is 480 - 110 = 370.
            int bottom = GameLoop.viewZoneHeight - (offsetY + clipRect.bottom);
            int width = clipRect.width();
            int height = clipRect.height();
            // Each scissor value is scaled by the map factor and passed through Viewport.roundToCell
            // before GL gets it.
            int x = Viewport.roundToCell(left * GameMain.mapWidth);
            int y = Viewport.roundToCell(bottom * GameMain.mapHeight);
            int clipWidth = Viewport.roundToCell(width * GameMain.mapWidth);
            int clipHeight = Viewport.roundToCell(height * GameMain.mapHeight);
            gl10.glScissor(x, y, clipWidth, clipHeight);
         }
         else
            gl10.glScissor(0, 0, 0, 0);
      }
   }

   @Override
   public final void setClip(int x, int y, int width, int height) {
      // Nothing is touched when the rectangle is unchanged, which avoids a batch flush and a
      // scissor call for each repeated setClip; Rect keeps right and bottom as x + width and y +
      // height, so setClip(10, 20, 30, 40) stores 10, 20, 40, 60.
      if (x != clipRect.left || x + width != clipRect.right ||
               y != clipRect.top || y + height != clipRect.bottom) {
         clipRect.left = x;
         clipRect.top = y;
         clipRect.right = x + width;
         clipRect.bottom = y + height;
         applyScissor(clipRect);
      }
   }

   /**
    * Intersects with the current clip, so the area can only shrink; use setClip to widen it
    * again.
    */
   @Override
   public final void clipRect(int x, int y, int width, int height) {
      // Disallow enlarging clip rectangle
      clipRect.set(Math.max(x, clipRect.left), Math.max(y, clipRect.top),
               Math.min(x + width, clipRect.right), Math.min(y + height, clipRect.bottom));
      // If the areas do not overlap, the result has a negative width or height; for example, a
      // clip of 0..100 intersected with x 150, width 10 gives left 150 and right 100, and
      // applyScissor then sets a zero-size box that discards all drawing.
      applyScissor(clipRect);
   }

   /**
    * Sets the viewport rectangle to the given size.
    */
   public final void setViewportSize(int width, int height)
   {
      viewportRect.set(0, 0, width, height);
   }

   @Override
   public final void setColor(int color) {
      // The top byte is forced to 0xff, so the stored colour is always fully opaque: 0x336699
      // becomes 0xff336699.
      this.color = 0xff000000 | color;
   }

   /**
    * Setting needsRedraw makes the next onSurfaceChanged rebuild the GL surface and state even
    * when no new EGL context is needed.
    */
   public final synchronized void setSize(int width, int height)
   {
      this.width = width;
      this.height = height;

      needsRedraw = true;
   }

   @Override
   public final void setColor(int r, int g, int b) {
      // Packs the channels as 0xRRGGBB: r 0x12, g 0x34, b 0x56 give 0x123456.
      this.color = (r << 16) | (g << 8) | b;
   }

   @Override
   public final int getColor() {
      return color;
   }

   @Override
   public final void drawRect(int x, int y, int width, int height)
   {
      // The shared unit quad is placed by resetting the modelview matrix, translating to the
      // corner and scaling to the size; with offsetX 0, x 10, width 20 and pixelOffset 0.5, the
      // quad spans 10.5 to 30.0.
      if (isReady()) {
         rectOutline.setColor(color);
         rectOutline.renderNoTexture();
         // Reset on every draw so translations and scales from earlier shapes do not accumulate.
         gl10.glLoadIdentity();
         gl10.glTranslatef(offsetX + x + pixelOffset,
                  offsetY + y + pixelOffset, 0);
         gl10.glScalef(width - pixelOffset, height - pixelOffset, 0);
         rectOutline.draw();
         ShapeMesh.disableVertexArrays();
      }
   }

   @Override
   public final void drawRoundRect(int x, int y, int width, int height,
            int arcWidth, int arcHeight)
   {
      // Like the other draws, nothing is drawn until the renderer is ready.
      if (!isReady())
         return;
      // Unlike drawRect, no translate or scale is applied; the mesh is built from Viewport.coords,
      // which setRectWithSize fills, and a fresh mesh is created and uploaded on each call.
      Viewport.setRectWithSize(x, y, width, height, arcWidth, arcHeight);
      ShapeMesh rect = ShapeMesh.getRoundRectOutline(
               Viewport.coords[0] + pixelOffset, Viewport.coords[1] + pixelOffset,
               Viewport.coords[2] - pixelOffset, Viewport.coords[3] - pixelOffset,
               Viewport.coords[4] / 2, Viewport.coords[5] / 2);
      rect.uploadBuffers();
      rect.setColor(color);
      rect.renderNoTexture();
      gl10.glLoadIdentity();
      rect.draw();
      ShapeMesh.disableVertexArrays();
   }

   @Override
   public final void fillRect(int x, int y, int width, int height)
   {
      if (isReady()) {
         rectFilled.setColor(color);
         rectFilled.renderNoTexture();
         gl10.glLoadIdentity();
         gl10.glTranslatef(offsetX + x + pixelOffset,
                  offsetY + y + pixelOffset, 0);
         gl10.glScalef(width - pixelOffset, height - pixelOffset, 0);
         rectFilled.draw();
         ShapeMesh.disableVertexArrays();
      }
   }

   @Override
   public final void drawOval(int x, int y, int width, int height)
   {
      if (isReady()) {
         ovalOutline.setColor(color);
         ovalOutline.renderNoTexture();
         gl10.glLoadIdentity();
         gl10.glTranslatef(offsetX + x + pixelOffset,
                  offsetY + y + pixelOffset, 0);
         gl10.glScalef(width - pixelOffset, height - pixelOffset, 0);
         ovalOutline.draw();
         ShapeMesh.disableVertexArrays();
      }
   }

   @Override
   public final void fillOval(int x, int y, int width, int height)
   {
      if (isReady()) {
         ovalFilled.setColor(color);
         ovalFilled.renderNoTexture();
         gl10.glLoadIdentity();
         gl10.glTranslatef(offsetX + x + pixelOffset,
                  offsetY + y + pixelOffset, 0);
         gl10.glScalef(width - pixelOffset, height - pixelOffset, 0);
         ovalFilled.draw();
         ShapeMesh.disableVertexArrays();
      }
   }

   /**
    * Also draws nothing until the renderer is ready.
    */
   @Override
   public final void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight)
   {
      if (!isReady())
         return;
      Viewport.setRectWithSize(x, y, width, height, arcWidth, arcHeight);
      // Same path as drawRoundRect, but with a filled mesh.
      ShapeMesh rect = ShapeMesh.getRoundRectFilled(
               Viewport.coords[0] + pixelOffset, Viewport.coords[1] + pixelOffset,
               Viewport.coords[2] - pixelOffset, Viewport.coords[3] - pixelOffset,
               Viewport.coords[4] / 2, Viewport.coords[5] / 2);
      rect.uploadBuffers();
      rect.setColor(color);
      rect.renderNoTexture();
      gl10.glLoadIdentity();
      rect.draw();
      ShapeMesh.disableVertexArrays();
   }

   // The path is built but not drawn.
   @Override
   public final void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3)
   {
      if (isReady()) {
         Path path = new Path();
         path.moveTo(x1, y1);
         path.lineTo(x2, y2);
         path.lineTo(x3, y3);
         path.lineTo(x1, y1);
      }
   }

   /**
    * Recreates the unit meshes used for rectangle and oval drawing.
    */
   private void createMeshes()
   {
      // Each mesh is released before it is replaced. This runs on every surface setup in
      // onSurfaceChanged, so all four unit meshes are rebuilt and uploaded again for the new
      // surface.
      if (rectFilled != null)
         rectFilled.release();
      rectFilled = ShapeMesh.createQuad(true);
      rectFilled.uploadBuffers();

      if (rectOutline != null)
         rectOutline.release();
      rectOutline = ShapeMesh.createQuad(false);
      rectOutline.uploadBuffers();

      if (ovalOutline != null)
         ovalOutline.release();
      ovalOutline = ShapeMesh.createOval(0, 0, 1, 1);
      ovalOutline.uploadBuffers();

      if (ovalFilled != null)
         ovalFilled.release();
      ovalFilled = ShapeMesh.createOvalFilled(0, 0, 1, 1);
      ovalFilled.uploadBuffers();
   }

   /**
    * Static because it only uses the shared gl10 and batchPainter and the view sizes from
    * GameLoop; it returns without changing GL state while there is no current zone.
    */
   public static void initProjection()
   {
      if (GameLoop.currentZone == null)
         return;

      // The viewport covers the whole surface while the orthographic box covers the view zone, so
      // GL scales view coordinates to surface pixels.
      gl10.glViewport(0, 0, GameLoop.surfaceWidth, GameLoop.surfaceHeight);
      gl10.glMatrixMode(GL10.GL_PROJECTION);
      gl10.glLoadIdentity();

      // Top is 0 and bottom is viewZoneHeight, so y grows downward, matching the integer drawing
      // coordinates.
      gl10.glOrthof(0, GameLoop.viewZoneWidth, GameLoop.viewZoneHeight, 0, 0, 1);

      batchPainter.glProjectionChanged();

      gl10.glShadeModel(GL10.GL_FLAT);
      gl10.glEnable(GL10.GL_BLEND);
      // GL_ONE with GL_ONE_MINUS_SRC_ALPHA blends colours that are already multiplied by their
      // alpha.
      gl10.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

      // 0x10000 is 1.0 in 16.16 fixed point, so the current colour starts as opaque white.
      gl10.glColor4x(0x10000, 0x10000, 0x10000, 0x10000);

      gl10.glEnable(GL10.GL_TEXTURE_2D);
      gl10.glMatrixMode(GL10.GL_MODELVIEW);
      gl10.glLoadIdentity();
   }

   /**
    * Initializes the OpenGL state after a new surface was created.
    */
   private void initGlState()
   {
      gl10.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
      gl10.glClearColor(0, 0, 0, 1);
      gl10.glShadeModel(GL10.GL_FLAT);
      gl10.glDisable(GL10.GL_DEPTH_TEST);
      gl10.glEnable(GL10.GL_TEXTURE_2D);
      gl10.glEnable(GL10.GL_DITHER);
      gl10.glDisable(GL10.GL_LIGHTING);

      // Scale texture coordinates down by 1/16384
      gl10.glMatrixMode(GL10.GL_TEXTURE);
      gl10.glLoadIdentity();
      gl10.glScalef(6.1035156e-05F, 6.1035156e-05F, 1);
      gl10.glMatrixMode(GL10.GL_MODELVIEW);

      // Set up the projection matrix
      initProjection();
      // On a fresh context drawing is still false, so this call is skipped by isReady; the scissor
      // is applied again by clearScreen once onSurfaceChanged sets drawing.
      applyScissor(clipRect);

      // Enable vertex arrays
      gl10.glEnableClientState(GL10.GL_VERTEX_ARRAY);
   }

   /**
    * Called from the surface callbacks; it also wakes a thread blocked in detachSurface. The steps
    * run in order: tear down if paused, set up if resumed, then configure GL only when the surface
    * is valid, the size is positive and an init or a redraw is pending.
    */
   public final synchronized void onSurfaceChanged(SurfaceHolder holder)
   {
      // Wake up thread
      if (!running) {
         // Pairs with the wait in detachSurface, which sets running to false before it waits.
         notifyAll();
         return;
      }

      // release the EGL surface and context
      if (paused && surfaceReady) {
         eglHelper.destroy();
         surfaceReady = false;
         drawing = false;
      }

      // reestablish an EGL surface and context
      if (!paused && !surfaceReady) {
         // needsInit forces the GL setup below, because a new context starts with no meshes or
         // state.
         eglHelper.initialize(eglConfigAttribs);
         surfaceReady = true;
         needsInit = true;
         drawing = false;
      }

      if (holder.getSurface() != null && holder.getSurface().isValid() &&
                  (needsInit || needsRedraw) && surfaceReady &&
                  width > 0 && height > 0) {
         // associate EGL surface with context
         gl11 = (GL11) (gl10 = (GL10) eglHelper.createSurface(holder));
         // Software rasterisers get no half-pixel shift.
         if (GlUtil.isSoftwareRenderer())
            pixelOffset = 0.0f;

         // Loaded resources are dropped before meshes and GL state are rebuilt on the new surface.
         ResourceManager.unloadAll();
         createMeshes();
         initGlState();

         needsInit = false;
         needsRedraw = false;
         // drawing must be true before clearScreen, because clearScreen and applyScissor return at
         // once unless isReady, and isReady checks drawing.
         drawing = true;

         // Clear the screen several times so every buffer starts blank.
         clearScreen();
         // The first call also re-applies the clip scissor that initGlState could not set.
         clearScreen();
         clearScreen();
      }
   }

   public final void clearScreen() {
      if (isReady()) {
         batchPainter.flush();
         // The frame just drawn is presented first, and the back buffer is then cleared for the
         // next frame.
         eglHelper.swapBuffers();
         // glClear is affected by the scissor test region
         gl10.glDisable(GL10.GL_SCISSOR_TEST);
         gl10.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
         applyScissor(clipRect);
      }
   }

   public final synchronized boolean isReady() {
      // Every flag must hold: resumed, attached, with an EGL surface, set up for drawing, and with
      // a GL object.
      return !paused && running && surfaceReady && drawing && gl10 != null;
   }

   /**
    * Sets paused to true; resumeRendering below sets it to false.
    */
   public final synchronized void pauseRendering() {
      paused = true;
   }

   public final synchronized void resumeRendering() {
      paused = false;
   }

   public final synchronized void detachSurface()
   {
      // running is cleared before waiting so that the next onSurfaceChanged takes its early branch
      // and calls notifyAll; an interrupt also ends the wait, and drawing is cleared either way.
      running = false;
      if (drawing) {
         try {
            wait();
         } catch (InterruptedException e) {
         }
      }
      drawing = false;
   }

   public final synchronized void attachSurface()
   {
      running = true;
      drawing = false;

      // A zero size keeps onSurfaceChanged from setting up GL until setSize supplies a positive
      // width and height.
      width = 0;
      height = 0;
   }
}
