/*
 * Static wrappers that register view properties with an Android PropertyMapper for layout
 * inspection, plus two unrelated setters for a window and a VPN builder. Each map method passes a
 * property name and an attribute id n and returns the integer id the mapper assigns. An inspection
 * companion's readProperties later passes that id to a PropertyReader, so mapping must finish
 * before any reading starts.
 */
package app.vpn.tasks;

import android.net.VpnService;
import android.view.Window;
import android.view.inspector.InspectionCompanion;
import android.view.inspector.PropertyMapper;

import java.util.function.IntFunction;

public abstract class PropertyMapperHelper {
   public static int mapAutoSizeMinTextSize(PropertyMapper mapper, int n) {
      return mapper.mapInt("autoSizeMinTextSize", n);
   }

   public static int mapAutoSizeStepGranularity(PropertyMapper mapper, int n) {
      return mapper.mapInt("autoSizeStepGranularity", n);
   }

   /**
    * mapping turns the stored int into the enum name that the inspector shows.
    */
   public static int mapAutoSizeTextType(PropertyMapper mapper, int n, IntFunction mapping) {
      return mapper.mapIntEnum("autoSizeTextType", n, mapping);
   }

   public static int mapAutoSizeMaxTextSize(PropertyMapper mapper, int n) {
      return mapper.mapInt("autoSizeMaxTextSize", n);
   }

   /**
    * Tint and tint mode are mapped as objects because their values are a color state list and a
    * mode object rather than primitives.
    */
   public static int mapBackgroundTint(PropertyMapper mapper, int n) {
      return mapper.mapObject("backgroundTint", n);
   }

   public static int mapBackgroundTintMode(PropertyMapper mapper, int n) {
      return mapper.mapObject("backgroundTintMode", n);
   }

   /**
    * Uses the platform attribute id directly, so this method takes no id from the caller.
    */
   public static int mapBaselineAligned(PropertyMapper mapper) {
      return mapper.mapBoolean("baselineAligned", android.R.attr.baselineAligned);
   }

   public static int mapButtonTint(PropertyMapper mapper, int n) {
      return mapper.mapObject("buttonTint", n);
   }

   public static int mapButtonTintMode(PropertyMapper mapper, int n) {
      return mapper.mapObject("buttonTintMode", n);
   }

   public static int mapCheckMarkTint(PropertyMapper mapper, int n) {
      return mapper.mapObject("checkMarkTint", n);
   }

   public static int mapCheckMarkTintMode(PropertyMapper mapper, int n) {
      return mapper.mapObject("checkMarkTintMode", n);
   }

   public static int mapDrawableTint(PropertyMapper mapper, int n) {
      return mapper.mapObject("drawableTint", n);
   }

   public static int mapDrawableTintMode(PropertyMapper mapper, int n) {
      return mapper.mapObject("drawableTintMode", n);
   }

   public static int mapTint(PropertyMapper mapper, int n) {
      return mapper.mapObject("tint", n);
   }

   public static int mapTintMode(PropertyMapper mapper, int n) {
      return mapper.mapObject("tintMode", n);
   }

   public static void setUnmetered(VpnService.Builder builder) {
      // The VPN network is reported as unmetered regardless of the networks underneath it.
      builder.setMetered(false);
   }

   public static void disableStatusBarContrastEnforcement(Window window) {
      // Stops the system from adding a contrast scrim behind the status bar.
      window.setStatusBarContrastEnforced(false);
   }

   public static InspectionCompanion.UninitializedPropertyMapException createUninitializedPropertyMapException() {
      // An InspectionCompanion throws this when readProperties runs before mapProperties has
      // stored the property ids.
      return new InspectionCompanion.UninitializedPropertyMapException();
   }
}
