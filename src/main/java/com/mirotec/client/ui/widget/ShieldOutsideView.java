/*
 * Draws a background bitmap and then dims the screen with a semi-transparent grey rectangle that
 * has an oval hole at the circle's position. The constructors fill the static circle rectangle,
 * mask rectangle and screen size, either from arguments or from XML attributes plus the screen
 * size. They then call buildLayers, which renders the circle and the mask into full-screen
 * bitmaps. onDraw composites these bitmaps on an offscreen layer. The rectangles and screen size
 * are static, so every instance shares them and the most recently constructed view sets them;
 * buildLayers must run after they are set.
 */
package com.mirotec.client.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.mirotec.client.ResourceIds;
import com.mirotec.client.ui.util.DisplayUtil;

import java.lang.reflect.Field;

public class ShieldOutsideView extends View{

	private Paint paint;
	private Shader bitmapShader;
	private static RectF circle  = new RectF();
	private static RectF maskRect = new RectF();
	private static int screenWidth;
	private static int screenHeight;
	private int circleX= 0;
	
	private PorterDuffXfermode xfermode;
	
	private Bitmap backgroundBitmap;
	private int circleY= 0;

	private Bitmap circleBitmap;

	private Bitmap maskBitmap;

	private int statusBarHeight = 0;
	
	/**
	 * Unlike the XML constructor, this one does not subtract the status bar, so screenHeight is
	 * the full screen height.
	 */
	public ShieldOutsideView(Context context,RectF circleRect,RectF maskRect,Bitmap bitmap) {
		super(context);
		paint = new Paint();
		xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
		Point screenSize = DisplayUtil.getScreenSize(context);
		ShieldOutsideView.screenWidth = screenSize.x;
		ShieldOutsideView.screenHeight = screenSize.y;
		setRectsAndBackground(circleRect, maskRect, bitmap);
	}
	
	public RectF getCircle(){
		return circle;
	}
	
	public Point getCirclePoint(){
		return new Point(circleX,circleY);
	}

	public ShieldOutsideView(Context context) {
		this(context, null);
	}
	
	public ShieldOutsideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		statusBarHeight = getStatusBarHeight();
		paint = new Paint();
		xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);

		TypedArray a = context.obtainStyledAttributes(attrs,ResourceIds.Styleable.ShieldOutsideView);
		Point screenSize = DisplayUtil.getScreenSize(context);
		// Only the left edge is rounded to whole pixels and defaults to 10 px; the other circle
		// edges keep fractional values and default to 0.
		ShieldOutsideView.circle.left = a.getDimensionPixelSize(ResourceIds.Styleable.ShieldOutsideView_circle_left, 10);
		ShieldOutsideView.circle.bottom = a.getDimension(ResourceIds.Styleable.ShieldOutsideView_circle_buttom, 0);
		ShieldOutsideView.circle.right = a.getDimension(ResourceIds.Styleable.ShieldOutsideView_circle_right, 0);
		ShieldOutsideView.circle.top = a.getDimension(ResourceIds.Styleable.ShieldOutsideView_circle_top, 0);
		ShieldOutsideView.maskRect.left = a.getDimension(ResourceIds.Styleable.ShieldOutsideView_rect_left, 0);
		
		// The mask always reaches the right and bottom screen edges; only its left and top come
		// from attributes.
		ShieldOutsideView.maskRect.bottom = screenSize.y;
		ShieldOutsideView.maskRect.right = screenSize.x;
		ShieldOutsideView.maskRect.top = a.getDimension(ResourceIds.Styleable.ShieldOutsideView_rect_top, 0);
		
		
		// The cast requires the attribute to reference a bitmap drawable; the bitmap is read
		// before recycle because the TypedArray must not be used afterwards.
		BitmapDrawable bitmapDrawable = (BitmapDrawable) a.getDrawable(ResourceIds.Styleable.ShieldOutsideView_backgroudn_image);
		a.recycle();
		
		screenHeight = screenSize.y - statusBarHeight;
		ShieldOutsideView.screenWidth = screenSize.x;
		if(bitmapDrawable != null){
			backgroundBitmap = bitmapDrawable.getBitmap();
		}else{
			// With no image attribute, a blank transparent bitmap the size of the drawable area is
			// used, so onDraw never has a null background.
			backgroundBitmap =   Bitmap.createBitmap(screenWidth, screenHeight,Bitmap.Config.ARGB_8888);
		}
		// Centre the circle on the screen
		circleX = (int) (ShieldOutsideView.screenWidth/2-(ShieldOutsideView.circle.right- ShieldOutsideView.circle.left)/2 - ShieldOutsideView.circle.left) ;
		// The offset moves the oval, which sits at circle's own coordinates inside the circle
		// bitmap, to the screen centre: with width 1080 and circle left 100, right 300, circleX =
		// 540 - 100 - 100 = 340, so the oval lands at 440–640, centred on 540.
		circleY = (int) (ShieldOutsideView.screenHeight/2-(ShieldOutsideView.circle.bottom- ShieldOutsideView.circle.top)/2 - ShieldOutsideView.circle.top)  ;
		buildLayers();
	}

	// Reads the system status bar height through the internal resource class
	private int getStatusBarHeight() {  
		int statusbarH = 0;
		try {  
			Class<?> clazz = Class.forName("com.android.internal.R$dimen");  
			Object obj = clazz.newInstance();  
			Field field = clazz.getField("status_bar_height");  
			// The field holds a resource id, which is read through its string form and then
			// resolved to pixels; if any step throws, the method returns 0.
			int temp = Integer.parseInt(field.get(obj).toString());
			statusbarH = getResources().getDimensionPixelSize(temp); 
		} catch (Exception e1) {  
			e1.printStackTrace();  
		}     
		return statusbarH;  
	} 
	/**
	 * Rebuilds the mask and circle bitmaps as well as the shader, then invalidates so the new
	 * image is drawn.
	 */
	public void setBackgroundImage(Bitmap bitmap){
		backgroundBitmap = bitmap;
		buildLayers();
		invalidate();
	}

	private void setRectsAndBackground(RectF circleRect, RectF maskRect,
			Bitmap bitmap) {
		// These assignments replace the static rectangles for every instance, not just this one.
		ShieldOutsideView.circle = circleRect;
		ShieldOutsideView.maskRect = maskRect;
		backgroundBitmap = bitmap;
		buildLayers();
	}

	/**
	 * Each call allocates two new ARGB_8888 bitmaps of screenWidth by screenHeight, so both
	 * dimensions must be positive before it runs.
	 */
	private void buildLayers(){
		maskBitmap = createMaskBitmap();
		circleBitmap = createCircleBitmap();
		bitmapShader = new BitmapShader(backgroundBitmap,Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix matrix = new Matrix();
		bitmapShader.setLocalMatrix(matrix);
		
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		paint.setFilterBitmap(false);
		paint.setStyle(Paint.Style.FILL);
		paint.setShader(bitmapShader);
		
		// Centres the background vertically: with screenHeight 1800 and a 1200 px bitmap the top
		// is at 300; a taller bitmap gets a negative offset and is cropped equally at top and
		// bottom.
		canvas.drawBitmap(backgroundBitmap, 0, (screenHeight-backgroundBitmap.getHeight())/2, paint);
		
		// The offscreen layer keeps the SRC_OUT blend between the mask and the circle only, so the
		// background drawn just before is not cut away.
		canvas.saveLayer(0, 0, screenWidth, screenHeight, null,
				Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
						| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
						| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
						| Canvas.CLIP_TO_LAYER_SAVE_FLAG);
		
		// The mask is drawn with SRC_OUT so the circle area stays uncovered
		canvas.drawBitmap(circleBitmap, circleX, circleY, paint);
		paint.setXfermode(xfermode);
		canvas.drawBitmap(maskBitmap, 0,0, paint);
		// Clearing the xfermode lets the next onDraw draw the background and circle with normal
		// blending.
		paint.setXfermode(null);
		
	}
	/**
	 * Does not invalidate, so the new position appears only on the next draw.
	 */
	public void setCirclePoint(int x,int y){
		this.circleX = x;
		this.circleY = y;
	}
	private static Bitmap createCircleBitmap() {

		Bitmap bitmap = Bitmap.createBitmap(screenWidth, screenHeight,
				Bitmap.Config.ARGB_8888);
		Canvas cns = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Only this fill's opaque coverage affects the result, because SRC_OUT keeps mask pixels
		// only where the circle layer is empty.
		paint.setColor(0xffffcc44);
		cns.drawOval(circle, paint);

		return bitmap;
	}

	private static Bitmap createMaskBitmap() {
		Bitmap bitmap = Bitmap.createBitmap(screenWidth, screenHeight,Bitmap.Config.ARGB_8888);
		Canvas cns = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0xff888888);
		// Replaces the colour's alpha, making the mask about 39% opaque (100 of 255).
		paint.setAlpha(100);
		cns.drawRect(maskRect, paint);
		return bitmap;
	}
	
	
}
