package com.jalnelix.android.wdb.talk.ui.view.bubble;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.FrameLayout;

/**
 * A bubble: a rounded rectangle with a small arrow on its top or bottom edge, drawn behind its
 * children. The children are laid out inside the rectangle (the padding keeps them off the arrow
 * and the shadow) and clipped to the bubble's shape.
 */
public class BubbleLayout extends FrameLayout {

    /**
     * The edge the arrow sits on.
     */
    public enum Look {
        TOP, BOTTOM
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF body = new RectF();

    private Look look = Look.BOTTOM;
    /**
     * X of the arrow's tip in this view; below 0 means the middle.
     */
    private int arrowPosition = -1;
    private int arrowWidth;
    private int arrowHeight;
    private int radius;
    // 箭头根部两侧与气泡边缘相接处的弧度
    private int arrowDownLeftRadius;
    private int arrowDownRightRadius;
    private int shadowRadius;
    private int shadowX;
    private int shadowY;
    private int shadowColor = 0x33000000;
    private int bubbleColor = Color.WHITE;
    private int bubblePadding;

    public BubbleLayout(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        arrowWidth = (int) (14 * density);
        arrowHeight = (int) (8 * density);
        radius = (int) (6 * density);
        arrowDownLeftRadius = (int) (3 * density);
        arrowDownRightRadius = (int) (3 * density);
        shadowRadius = (int) (3 * density);
        shadowY = (int) density;
        bubblePadding = (int) (4 * density);
        setWillNotDraw(false);
        updateShape();
    }

    public void setShadowRadius(int shadowRadius) {
        this.shadowRadius = shadowRadius;
        updateShape();
    }

    public void setShadowX(int shadowX) {
        this.shadowX = shadowX;
        updateShape();
    }

    public void setShadowY(int shadowY) {
        this.shadowY = shadowY;
        updateShape();
    }

    public void setArrowDownLeftRadius(int arrowDownLeftRadius) {
        this.arrowDownLeftRadius = arrowDownLeftRadius;
        invalidate();
    }

    public void setArrowDownRightRadius(int arrowDownRightRadius) {
        this.arrowDownRightRadius = arrowDownRightRadius;
        invalidate();
    }

    public void setBubbleColor(int bubbleColor) {
        this.bubbleColor = bubbleColor;
        paint.setColor(bubbleColor);
        invalidate();
    }

    public Look getLook() {
        return look;
    }

    public void setLook(Look look) {
        this.look = look;
        updateShape();
    }

    public void setArrowPosition(int arrowPosition) {
        this.arrowPosition = arrowPosition;
        invalidate();
    }

    public int getArrowHeight() {
        return arrowHeight;
    }

    /**
     * Padding leaves room for the shadow on every side and for the arrow on its edge; the shadow
     * is drawn by the paint, so a shadow needs a software layer.
     */
    private void updateShape() {
        int left = Math.max(0, shadowRadius - shadowX);
        int right = Math.max(0, shadowRadius + shadowX);
        int top = Math.max(0, shadowRadius - shadowY) + (look == Look.TOP ? arrowHeight : 0);
        int bottom = Math.max(0, shadowRadius + shadowY) + (look == Look.BOTTOM ? arrowHeight : 0);
        setPadding(left + bubblePadding, top + bubblePadding, right + bubblePadding, bottom + bubblePadding);

        paint.setColor(bubbleColor);
        if (shadowRadius > 0) {
            paint.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        } else {
            paint.clearShadowLayer();
            setLayerType(LAYER_TYPE_NONE, null);
        }
        invalidate();
    }

    private void buildPath() {
        body.set(getPaddingLeft() - bubblePadding, getPaddingTop() - bubblePadding,
                getWidth() - getPaddingRight() + bubblePadding, getHeight() - getPaddingBottom() + bubblePadding);
        float r = Math.min(radius, Math.min(body.width(), body.height()) / 2);
        path.reset();
        path.addRoundRect(body, r, r, Path.Direction.CW);

        // The tip stays over the straight part of the edge, corners and base curves included.
        float half = arrowWidth / 2f;
        float tipX = arrowPosition >= 0 ? arrowPosition : getWidth() / 2f;
        tipX = Math.min(tipX, body.right - r - half - arrowDownRightRadius);
        tipX = Math.max(tipX, body.left + r + half + arrowDownLeftRadius);
        float baseY = look == Look.TOP ? body.top : body.bottom;
        float tipY = look == Look.TOP ? body.top - arrowHeight : body.bottom + arrowHeight;

        // Each base corner is rounded with a curve from the edge to a point up the arrow's side.
        float side = (float) Math.hypot(half, arrowHeight);
        float leftT = Math.min(arrowDownLeftRadius, side) / side;
        float rightT = Math.min(arrowDownRightRadius, side) / side;
        Path arrow = new Path();
        arrow.moveTo(tipX - half - arrowDownLeftRadius, baseY);
        arrow.quadTo(tipX - half, baseY, tipX - half + half * leftT, baseY + (tipY - baseY) * leftT);
        arrow.lineTo(tipX, tipY);
        arrow.lineTo(tipX + half - half * rightT, baseY + (tipY - baseY) * rightT);
        arrow.quadTo(tipX + half, baseY, tipX + half + arrowDownRightRadius, baseY);
        arrow.close();
        path.op(arrow, Path.Op.UNION);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        buildPath();
        canvas.drawPath(path, paint);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int save = canvas.save();
        canvas.clipPath(path);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }
}
