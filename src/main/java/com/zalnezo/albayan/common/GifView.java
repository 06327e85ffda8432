package com.zalnezo.albayan.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.zalnezo.albayan.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Plays the GIF from R.drawable.truck_gif_new, or the one set by setGIFResource, at the bottom
 * right and loops it by invalidating itself every frame.
 */
public class GifView extends View {

    public Movie movie;
    public long startTime;
    private int gifResource = R.drawable.truck_gif_new;

    public GifView(Context context) {
        super(context);

        loadMovie();
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);

        loadMovie();
    }

    public GifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        loadMovie();
    }

    private void loadMovie() {
        try (InputStream is = this.getContext().getResources().openRawResource(gifResource)) {
            movie = Movie.decodeStream(is);
        } catch (IOException e) {
            // Only closing the stream failed; the movie is already decoded.
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);
        super.onDraw(canvas);
        long now = SystemClock.uptimeMillis();


        // A startTime of 0 marks the first draw; the animation clock counts from that moment.
        if (startTime == 0) { //first time
            startTime = now;
        }


        if (movie != null) {
            int relTime = 7000;
            // Wraps elapsed time into one loop, e.g. 8500 ms elapsed on a 3000 ms GIF gives frame
            // time 2500.
            if (movie.duration() != 0)
               relTime = (int) ((now - startTime) % movie.duration()); // current Time

            movie.setTime(relTime);

            //Draw at bottom right
            movie.draw(canvas, (getWidth() - movie.width()), (getHeight() - movie.height()));
            // Requests the next frame, so drawing continues for as long as the view is drawn.
            this.invalidate();

        }

    }

    public int getGIFResource() {
        return this.gifResource;
    }

    public void setGIFResource(int resId) {
        this.gifResource = resId;

        loadMovie();
    }


}
