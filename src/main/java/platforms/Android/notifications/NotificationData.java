/*
 * Value object for one notification: title, message, a promotion URL, and lists of package names,
 * conditions and actions. The constructor copies the lists and the getters return read-only views
 * of them. hashCode is computed once from the list strings and cached; equals compares every field
 * and uses the hash as a quick rejection.
 */
package platforms.Android.notifications;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class NotificationData {

   private final List actions, packageNames, conditions;
   private final String promotionUrl, title, message;
   /**
    * 0 means not yet computed, so data whose real hash is 0 is hashed again on each call.
    */
   private int hashCache = 0;

   public NotificationData(String title, String message, List packageNames,
            List conditions, List actions, String promotionUrl) {

      this.title = title;
      this.message = message;
      // Copies, so later changes to the caller's lists do not affect this object.
      this.packageNames = new ArrayList(packageNames);
      this.conditions = new ArrayList(conditions);
      this.actions = new ArrayList(actions);
      this.promotionUrl = promotionUrl;
   }

   public final String getTitle() {
      return title;
   }

   public final String getMessage() {
      return message;
   }

   public final List getConditions() {
      return Collections.unmodifiableList(conditions);
   }

   public final List getPackageNames() {
      return Collections.unmodifiableList(packageNames);
   }

   public final List getActions() {
      return Collections.unmodifiableList(actions);
   }

   public final String getPromotionUrl() {
      return promotionUrl;
   }

   @Override
   public final int hashCode() {
      if (hashCache == 0) {
         synchronized (this) {
            if (hashCache == 0) {

               StringBuilder sb = new StringBuilder();
               
               // Elements are cast to String, so a list holding any other type throws
               // ClassCastException here.
               for (String s : (List<String>) packageNames)
                  sb.append(s);
               for (String s : (List<String>) conditions)
                  sb.append(s);
               for (String s : (List<String>) actions)
                  sb.append(s);

               // Only the list strings are joined, without separators, so ["a","b"] and ["ab"]
               // hash alike; equals then tells them apart, and title, message and URL do not
               // affect the hash.
               hashCache = sb.toString().hashCode();
            }
         }
      }

      return hashCache;
   }

   @Override
   public final boolean equals(Object object) {
      // Equal hashes only rule out unequal data early; every field must be equal.
      if (!(object instanceof NotificationData) || object.hashCode() != hashCode())
         return false;
      NotificationData other = (NotificationData) object;
      return Objects.equals(title, other.title) && Objects.equals(message, other.message)
               && Objects.equals(promotionUrl, other.promotionUrl) && packageNames.equals(other.packageNames)
               && conditions.equals(other.conditions) && actions.equals(other.actions);
   }
}
