/*
 * Advances a decaying fling each update call: elapsed milliseconds become a displacement from the
 * current velocities, sent to the listener, then both velocities shrink by the factor.
 */
package com.lanraVex;

/*
ClassName:FlingAnimation

PackageName:com.lanraVex

Description:继承接口 实现fling动画

*/
public class FlingAnimation implements Animation {
	
	private float velocityX;
    private float velocityY;
    private float factor = 0.95f;
    private float threshold = 10f;
    private FlingAnimationListener listener;

    public boolean update(GestureImageView view, long time) {
    	
        float seconds = time / 1000f;

        // With velocityX 1000 and time 16, dx is 16 and velocityX then drops to 950.
        float dx = velocityX * seconds;
        float dy = velocityY * seconds;

        velocityX = velocityX * factor;
        velocityY = velocityY * factor;

        // Stops once either axis falls to 10 or below; onComplete follows that move.
        boolean result = (Math.abs(velocityX) > threshold && Math.abs(velocityY) > threshold);
        if(listener != null) {
            listener.onMove(dx, dy);
            if(result == false)
                listener.onComplete();
        }
        return result;
    }

    public void setVelocityX(float velocityX) { this.velocityX = velocityX; }
    public void setVelocityY(float velocityY) { this.velocityY = velocityY; }
    public void setFactor(float factor) { this.factor = factor; }
    public void setListener(FlingAnimationListener listener) { this.listener = listener; }
}
