/*
 * Read access shared by WallPaperSetting and its Builder, so callers can read either one's
 * settings.
 */
package im;

public interface WallPaperSettingOrBuilder extends
    com.google.protobuf.MessageOrBuilder {

  int getBgColor1();

  int getBgColor2();

  int getRotation();

  int getBlur();

  boolean getMotion();

  int getIntensity();

  int getScale();

  int getFillValue();
  WallPaperSetting.FillType getFill();
}
