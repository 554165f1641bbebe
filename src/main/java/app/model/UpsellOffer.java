/*
 * Upsell offer with subscriptions and subscription groups, mapped by Gson from the subscriptions
 * and subscriptions_groups keys, plus a description, a validity time and a preselected group;
 * findSubscription looks up a subscription by id.
 */
package app.model;

import android.text.Spanned;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import pl.fenlalia.gjd.beans.UpsellSchema;

public class UpsellOffer {

  @SerializedName("subscriptions")
  public List<UpsellSchema.UpsellSubscription> subscriptions;

  @SerializedName("subscriptions_groups")
  public List<UpsellSchema.SubscriptionGroup> subscriptionGroups;

  @Nullable
  public Spanned description;

  /**
   * Not set by the constructor, so it stays null unless assigned afterwards.
   */
  @Nullable
  public Long validUntil;

  /**
   * Group preselected in the plan step; set only by the constructor.
   */
  @Nullable
  public Long defaultGroupId;

  /**
   * A null defaultGroupId leaves the first group selected.
   */
  public UpsellOffer(List<UpsellSchema.UpsellSubscription> subscriptions,
      List<UpsellSchema.SubscriptionGroup> subscriptionGroups, Long defaultGroupId, Spanned description,
      Spanned bottomDescription) {
    this.subscriptions = subscriptions;
    this.subscriptionGroups = subscriptionGroups;
    this.defaultGroupId = defaultGroupId;
    this.description = bottomDescription;
  }

  /**
   * Searches only the subscriptions list through UpsellSchema.findById; groups are not searched.
   */
  public UpsellSchema.UpsellSubscription findSubscription(long id) {
    return UpsellSchema.findById(subscriptions, id);
  }
}
