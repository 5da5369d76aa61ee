/*
 * Reads the model breakdown package names and the maximum allocation level from the bundle's
 * preference store, looking each value up on every call so store changes show through at once.
 * startup must run before any getter, since the store is null before it and again after shutdown.
 */
package org.sytenia.model.breakdown.papyrus.internal.service;

import org.eclipse.jface.preference.IPreferenceStore;
import org.sytenia.model.breakdown.papyrus.internal.BundleActivator;
import org.sytenia.model.breakdown.papyrus.internal.pref.IModelBreakdownPref;
import org.sytenia.model.breakdown.papyrus.service.IModelBreakdownPreference;

public class ModelBreakdownPreference implements IModelBreakdownPreference,
         IModelBreakdownPref {

   /**
    * Null outside the startup-to-shutdown span, when any getter would throw NullPointerException.
    */
   private IPreferenceStore preferences;

   public void startup() {
      preferences = BundleActivator.getDefault().getPreferenceStore();
   }

   public void shutdown() {
      preferences = null;
   }

   @Override
   public String getLogicalPackageName() {
      return preferences.getString(LOGICAL_PACKAGE_KEY);
   }

   @Override
   public String getArchitecturePackageName() {
      return preferences.getString(ARCHITECTURE_PACKAGE_KEY);
   }

   @Override
   public String getAllocationPackageName() {
      return preferences.getString(ALLOCATION_PACKAGE_KEY);
   }

   @Override
   public String getRequirementsPackageName() {
      return preferences.getString(REQUIREMENT_PACKAGE_KEY);
   }

   @Override
   public String getContextPackageName() {
      return preferences.getString(CONTEXT_PACKAGE_KEY);
   }

   @Override
   public String getPhysicalPackageName() {
      return preferences.getString(PHYSICAL_PACKAGE_KEY);
   }

   @Override
   public int getAllocationMaxLevel() {
      // JFace returns 0 when neither a value nor a default is set for the key, as getString
      // returns an empty string.
      return preferences.getInt(ALLOCATION_MAX_LVL);
   }
}
