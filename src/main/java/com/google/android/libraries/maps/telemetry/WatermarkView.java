package com.google.android.libraries.maps.telemetry;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.libraries.maps.R;
import com.google.android.libraries.maps.util.PlatformUtil;

/**
 * Layout for containing watermark and copyright text.
 */
public final class WatermarkView {

  private final MapViewHost host;
  public final boolean showCopyrights;
  private final boolean showWatermark;
  public final RelativeLayout root;
  public TextView copyrightText;
  private ImageView watermarkImage;

  public WatermarkView(
      MapViewHost host, String renderer, boolean showCopyrights, boolean showWatermark) {
    root = new RelativeLayout(host.context);
    root.setLayoutParams(
        new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    this.host = host;
    this.showCopyrights = showCopyrights;
    this.showWatermark = showWatermark;
    watermarkImage = new ImageView(this.host.context);
    watermarkImage.setImageDrawable(this.host.getDrawable(R.drawable.maps_watermark_color));

    RelativeLayout.LayoutParams watermarkParams =
        new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    watermarkParams.addRule(PlatformUtil.supportsRtl() ? RelativeLayout.ALIGN_PARENT_START : RelativeLayout.ALIGN_PARENT_LEFT);
    watermarkParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
    int margin_layout = this.host.getDimensionPixelSize(R.dimen.maps_watermark_margin);
    watermarkParams.setMargins(margin_layout, margin_layout, margin_layout, margin_layout);

    watermarkImage.setLayoutParams(watermarkParams);
    // The tags let these views be found later with findViewWithTag.
    watermarkImage.setTag("GoogleWatermark");
    // GONE rather than INVISIBLE, so a hidden view takes no layout space.
    watermarkImage.setVisibility(this.showWatermark ? View.VISIBLE : View.GONE);
    root.addView(watermarkImage);
    copyrightText = new TextView(this.host.context);
    RelativeLayout.LayoutParams copyrightParams =
        new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    copyrightParams.addRule(
        PlatformUtil.supportsRtl() ? RelativeLayout.ALIGN_PARENT_END : RelativeLayout.ALIGN_PARENT_RIGHT);
    copyrightParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
    copyrightText.setLayoutParams(copyrightParams);
    // The size is given in pixels from a dimension resource, so the system does not scale it again
    // as sp.
    copyrightText.setTextSize(
        TypedValue.COMPLEX_UNIT_PX,
        (float) this.host.getDimensionPixelSize(R.dimen.maps_dav_hud_copyright_fontsize));
    copyrightText.setTextColor(Color.BLACK);
    copyrightText.setSingleLine(true);
    copyrightText.setTag("GoogleCopyrights");
    copyrightText.setVisibility(this.showCopyrights ? View.VISIBLE : View.GONE);
    root.addView(copyrightText);
    // Only when the property is set: the upper-cased renderer appears three times, so "l" gives
    // "InternalOnly[LLL]".
    if (PlatformUtil.isPropertySet("debug.mapview.renderer.label")) {
      final String label = renderer.toUpperCase();
      final String labelString = String.format("InternalOnly[%s%s%s]", label, label, label);
      TextView rendererLabel = new TextView(host.context);
      rendererLabel.setClickable(false);
      // The alpha byte 0x90 makes the white background partly transparent so the map shows
      // through.
      rendererLabel.setBackgroundColor(0x90FFFFFF);
      rendererLabel.setTextColor(Color.BLACK);
      rendererLabel.setTextSize(10f);
      rendererLabel.setPadding(5, 0, 5, 0);
      rendererLabel.setText(labelString);
      RelativeLayout.LayoutParams viewParams =
          new RelativeLayout.LayoutParams(
              RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      viewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      // These rules always use left and right and raw pixel margins, unlike the RTL-aware views
      // above.
      viewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      viewParams.setMargins(10, 0, 10, 0);
      root.addView(rendererLabel, viewParams);
    }
  }

  /**
   * Updates the watermark image resource.
   *
   * @param usingLightAttribution set whether or not to use the light version of the attribution.
   */
  public final void updateWatermark(boolean usingLightAttribution) {
    int attributionImg =
        usingLightAttribution ? R.drawable.maps_watermark_light : R.drawable.maps_watermark_color;
    // Only the drawable changes; the visibility set by showWatermark is kept.
    watermarkImage.setImageDrawable(host.getDrawable(attributionImg));
  }
}
