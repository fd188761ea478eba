/*
 * An image view that acts as a rotary knob: drags step an angle within ±136 degrees, the drawing
 * is rotated by that angle, and the angle is reported to a listener as a progress of about 0 to
 * 1000. Touch positions become an angle around the view centre, and each move compares it with the
 * previous one. Only the sign of that change is used, so each move event turns the knob 3 degrees.
 * setProgress inverts the formula notifyListener uses.
 */
package audio.tools.pro.bassbooster;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class PotentiometerView extends ImageView {
	// Position variable
	private float angle = 0;
    /**
     * Touch angle from the previous event, used to find the turn direction.
     */
    private float theta_old = 0;
    private PotentiometerListener listener;
    
    public interface PotentiometerListener {
        void onPotentiometerChanged(int progress);
    }

	public PotentiometerView(Context context) {
		super(context);
		initialize();
	}

	public PotentiometerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public PotentiometerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}
	
	 /** Set a potentiometer listener to be called on angle changed events. */
    public void setPotentiometerListener(PotentiometerListener l) {
        listener = l;
    }

    /**
     * Get a theta from x and y.
     */
    private float getTheta(float x, float y) {

        // Normalize to center of view.
        float sx = x - (getWidth() / 2.0f);
        float sy = y - (getHeight() / 2.0f);

        float length = (float)Math.sqrt(sx * sx + sy * sy);

        float nx = sx / length;
        float ny = sy / length;

        float theta = (float)Math.atan2(ny, nx);

        final float rad2deg = (float)(180.0/Math.PI);
        float thetaDeg = theta * rad2deg;

        // atan2 gives -180 to 180 degrees, clockwise from the positive x axis because screen y
        // points down, and negatives get 360 added. For example, a touch straight above centre
        // gives -90, returned as 270.
        return (thetaDeg < 0) ? thetaDeg + 360.0f : thetaDeg;

    }
	
	public void initialize() {
        // Set the image up.
        setImageResource(R.drawable.jag);
        // The background is drawn before onDraw, so only the foreground image turns with the
        // rotation.
        setBackgroundResource(R.drawable.knob_large);

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Position of the first pointer
                float x = event.getX(0);
                float y = event.getY(0);

                float theta = getTheta(x, y);

                switch (event.getAction() & MotionEvent.ACTION_MASK){
                	case MotionEvent.ACTION_DOWN: {
	        			// Remember the first touch's angle as the reference for the first move
	        			theta_old = theta;
	        			break;
	        		}
	        		case MotionEvent.ACTION_POINTER_DOWN: {
	
	                    // Remember the current angle as the new reference
	
	                    theta_old = theta;
	
	                    break;
	        		}
                    case MotionEvent.ACTION_MOVE: {

                        // The reference is updated on every move, so the next event compares
                        // against this one.
                        float delta_theta = (theta - theta_old);
                        theta_old = theta;

                        // Only the direction counts, and a zero change counts as negative.
                        int sgn = (delta_theta > 0) ? 1 : -1;
                        float newAngle = angle + (sgn * 3);
                        // A step that would leave ±136 degrees is dropped, and the listener isn't
                        // called.
                        if(-136 <= newAngle && 136 >= newAngle) {
                        	angle = newAngle;
                        	
                        	// Make the image move
                        	invalidate();
                        	notifyListener(angle);
                        }
                        break;
                    }
                }
                return true;
			}
        });
	}
	
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
	}
	
	private void notifyListener(float angle) {
		if(listener != null) {
			// Maps the angle to progress: -135 gives 0, 0 gives 499 and 135 gives 999; angles up
			// to 136 give up to 1002.
			int progress = (int)((135 + angle) * 3.7f);
			listener.onPotentiometerChanged(progress);
		}		
	}

	@Override
	protected void onDraw(Canvas c)
	{
		// Rotates about the centre before the image draws.
		c.rotate(angle, getWidth() / 2, getHeight() / 2);
		super.onDraw(c);
	}
	
	public void setProgress(int progress) {
		// Progress 1000 gives about 135.3 degrees and 0 gives -135.
		angle = -135 + (progress / 3.7f);
		invalidate();

	}
}
