/*
 * A points meter that counts down while a player answers. It inflates game_progress_view, then
 * start() animates the bar from its maximum down to 200 over 11 seconds. On each frame,
 * ProgressBarAnimation writes the bar's progress, recomputes the base points and refreshes the
 * label's text and horizontal position. setDoubleScores() only changes the multiplier that
 * getPoints() applies, so it can be called before or during the animation. stop() freezes the bar
 * wherever the animation left it.
 */
package com.brarilin.letsbehonest.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarilin.letsbehonest.R;
import com.brarilin.letsbehonest.utils.FontUtils;

public class GameProgressBar extends RelativeLayout
{

  private Context context;
  private ProgressBar progressBar;
  private ProgressBarAnimation anim;
  private TextView txtProgress;

  private int multipler = 1; //used for doubling points
  private int points = 0; //base points

  public GameProgressBar(Context context)
  {
    super(context);
    init(context);
  }

  public GameProgressBar(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init(context);
  }

  public GameProgressBar(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  void init(Context context)
  {
    this.context = context;

    View view = inflate(getContext(), R.layout.game_progress_view, null);
    addView(view);

    progressBar = (ProgressBar) findViewById(R.id.progressbar_points);
    txtProgress = (TextView) findViewById(R.id.progressbar_text);
    txtProgress.setTypeface(FontUtils.getTypefaceHeavy());
    FontUtils.setTypefaceHeavy(txtProgress);

    // Puts the label at the full-bar position before any animation runs.
    setTextPosition(progressBar.getMax());
  }

  public void start()
  {

    // Progress runs from the bar's maximum down to 200, so the bar drains and the points shrink
    // over time.
    anim = new ProgressBarAnimation(progressBar, progressBar.getMax(), 200f);
    anim.setDuration(11 * 1000);
    anim.setStartOffset(0);
    anim.setInterpolator(new Interpolator()
    {
      public float getInterpolation(float input)
      {

        // The two pieces meet at 0.625 when input is 0.5, so progress moves at 1.25× speed in the
        // first half and 0.75× in the second, ending at 1.0.
        if (input < 0.5)
          return 1.25f * input;
        else
          return 0.75f * input + (1 - 0.75f);

      }
    });

    progressBar.startAnimation(anim);
  }

  public void stop()
  {
    progressBar.clearAnimation();
  }

  public void setDoubleScores()
  {
    this.multipler = 2;
  }

  void setTextPosition(float value)
  {
    // Scales the bar's pixel width by the fraction value/max, so with a 600px bar at half of max
    // the offset is 300. Subtracting the label width then aligns the label's right edge with the
    // bar's fill edge.
    float offsetFactor = (float) progressBar.getWidth() * value / (float) progressBar.getMax();
    txtProgress.setX(offsetFactor - txtProgress.getWidth());
  }

  private class ProgressBarAnimation extends Animation
  {
    private ProgressBar progressBar;
    private float from;
    private float to;

    public ProgressBarAnimation(ProgressBar progressBar,
                                float from, float to)
    {
      this.progressBar = progressBar;
      this.from = from;
      this.to = to;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t)
    {
      super.applyTransformation(interpolatedTime, t);
      float value = from + (to - from) * interpolatedTime;
      progressBar.setProgress((int) value);
      // Base points are progress in hundreds, truncated: a value of 1550 gives 15, which
      // getPoints() reports as 30 after setDoubleScores().
      points = (int) (value / 100f);
      txtProgress.setText(String.valueOf(getPoints()));
      setTextPosition(value);
    }
  }

  /**
   * Returns the latest base points times the multiplier; this is 0 until the animation has
   * produced its first frame.
   */
  public int getPoints()
  {
    return points * multipler;
  }
}
