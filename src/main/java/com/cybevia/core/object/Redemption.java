/*
 * Tracks how many units of a purchasable item a user redeems with points. The constructor copies
 * the user's id and points and the item's id, price and bounds, and starts the quantity at the
 * minimum. The other methods step or set the quantity and report the points it needs;
 * getParameters and getUrl describe the submission, and submitDidDone records the returned reward
 * on success.
 */
package com.cybevia.core.object;

import com.cybevia.core.helper.API;
import com.cybevia.core.model.AbstractModel;
import com.cybevia.core.model.AbstractPurchasableModel;
import com.cybevia.core.model.Reward;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Redemption implements AbstractModel.SubmitableModel {
	private String userId;
	private String purchasableId;
	private int amount;
	private int availablePoints;
	private int price;
	private int minAmount;
	private int maxAmount;
	
	public Redemption(User user, AbstractPurchasableModel purchasable) {
		userId = user.getUid();
		purchasableId = purchasable.getPurchasableId();
		availablePoints = user.getAvailablePoints();
		// The cast drops any fractional part of the price, so all point arithmetic here uses whole
		// numbers.
		price = (int)purchasable.getPrice();
		minAmount = purchasable.getMinimumAmount();
		maxAmount = purchasable.getMaximumAmount();
		amount = minAmount;
	}
	
	@Override
	public ArrayList<NameValuePair> getParameters() {
		ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("base_content_id", purchasableId));
		parameters.add(new BasicNameValuePair("guest_id", userId));
		parameters.add(new BasicNameValuePair("quantity", String.valueOf(amount)));
		return parameters;
	}

	@Override
	public String getUrl() {
		return API.url("redeems");
	}
	
	@Override
	public void submitDidDone(boolean success, HttpResponse response,
			JSONObject result) {
		if(success) {
			JSONObject data = result.optJSONObject("data");
			JSONObject redeem = data.optJSONObject("redeem");
			// Builds a Reward from the returned redeem object, tied to this user.
			Reward.create(redeem, userId);
		}
	}
	
	public boolean hasSufficientPointsForAmount(int amount) {
		return amount * price <= availablePoints;
	}
	
	public boolean isIncreasable() {
		// A maxAmount of 0 means no upper bound, and the next unit must also be affordable: with
		// price 50 and 200 points, amount 3 gives 4 * 50 = 200, so true; amount 4 gives 250, so
		// false.
		return (maxAmount == 0 || amount < (maxAmount)) && (amount + 1) * price <= availablePoints;
	}
	
	public boolean isDecreasable() {
		return amount > minAmount;
	}
	
	public int getRequiredPoints() {
		return amount * price;
	}
	
	public int getFinalPoints() {
		// Goes negative when amount has been set or stepped beyond what the available points
		// cover.
		return availablePoints - getRequiredPoints();
	}
	
	public int getAmount() {
		return amount;
	}
	
	public int getAvailablePoints() {
		return availablePoints;
	}
	
	public int getPrice() {
		return price;
	}
	
	public int getMinAmount() {
		return minAmount;
	}
	
	public int getMaxAmount() {
		return maxAmount;
	}
	
	public void increase() {
		amount++;
	}
	
	public void decrease() {
		amount--;
	}
	
	public void setAmount(int amount) {
		this.amount = amount;
	}
}
