/*
 * Gson-mapped customer profile holding identity, balances, membership flags, level data,
 * verification state and saved addresses, mostly as public fields with plain getters and setters
 * alongside. The derived checks read these fields directly: validity rests on the phone,
 * completeness on either ID, and verification on verifyStatus. Level thresholds come from the
 * nested levelRules object and drop to 0 when it is absent, while the numeric level is turned into
 * a CustomLevel through its decimal string. extraData is transient, so Gson ignores it and Java
 * serialization drops it.
 */
package cn.obbetor.android.client.module.account.model;

import android.text.TextUtils;

import cn.obbetor.android.client.order.address.model.AddressInfo2;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/** The logged-in customer's profile, as c.my.infoview answers it. */
public class UserInfo implements Serializable {
    /**
     * getCustomerLevel maps levels 1 to 4 onto the first four constants; DO_NOT_EXIT is returned
     * for any other value, including the 0 left when the level key is missing.
     */
    public enum CustomLevel { NORMAL, SILVER, GOLDEN, WHITE_GOLDEN, DO_NOT_EXIT }

    /**
     * userId and id are two separate keys; isComplete accepts a profile that has either one.
     */
    @SerializedName("user_id")
    public String userId;
    @SerializedName("id")
    public String id;
    @SerializedName("phone")
    public String phone;
    /**
     * Has no SerializedName, so Gson matches it only under its own field name.
     */
    public String encryptedPhone;
    @SerializedName("backup_phone")
    public String backupPhone;
    @SerializedName("name")
    public String name;
    /**
     * isFemaleVerified compares this with 2; nothing else here reads it.
     */
    @SerializedName("sex")
    public int sex;
    @SerializedName("birthday")
    public String birthday;
    /**
     * canModifyBirthday allows an edit while this count is above 0, or whenever no birthday is
     * set.
     */
    @SerializedName("birthday_edit_count")
    public int birthdayEditCount;
    @SerializedName("balance")
    public String balance;
    @SerializedName("company_balance")
    public String companyBalance;
    @SerializedName("personal_balance")
    public String personalBalance;
    @SerializedName("company_name")
    public String companyName;
    @SerializedName("personal_name")
    public String personalName;
    @SerializedName("account_name")
    public String accountName;
    @SerializedName("ecoins")
    public String ecoins;
    @SerializedName("is_vip")
    public boolean isVip;
    @SerializedName("vip_type")
    public String vipType;
    @SerializedName("is_master_card")
    public boolean isMasterCard;
    @SerializedName("is_additional_card")
    public boolean isAdditionalCard;
    @SerializedName("is_company")
    public boolean companyUser;
    @SerializedName("personal_only")
    public boolean personalOnly;
    @SerializedName("guest")
    public boolean guest;
    /** Customer level, 1 (normal) to 5. */
    @SerializedName("level")
    public int level;
    @SerializedName("level_detail")
    public String customerLevelDetail;
    /**
     * Null when the key is absent, and then all three threshold getters return 0.
     */
    @SerializedName("level_rules")
    public AccountSummary levelRules;
    @SerializedName("level_banner")
    public String customerLevelBanner;
    @SerializedName("complete_orders")
    public int completeOrders;
    @SerializedName("call_orders")
    public int callOrders;
    @SerializedName("privilege")
    public int privilege;
    @SerializedName("max_driver_count")
    public int maxDriverCount;
    @SerializedName("order_status")
    public String orderStatus;
    /**
     * The JSON object's keys are read as integers to build this map.
     */
    @SerializedName("pay_type_names")
    public Map<Integer, String> payTypeNames;
    @SerializedName("pay_tips")
    public PayTips payTips;
    @SerializedName("recharge_tip")
    public String rechargeTip;
    @SerializedName("recharge_banner")
    public String rechargeBanner;
    @SerializedName("car_type")
    public String carType;
    @SerializedName("car_info")
    public String carInfo;
    /** 1 when the identity is verified. */
    @SerializedName("verify_status")
    public int verifyStatus;
    @SerializedName("verify_result")
    public int verifyResult;
    @SerializedName("auth_type")
    public int authType;
    @SerializedName("source")
    public int source;
    @SerializedName("id_card_number")
    public String idCardNumber;
    @SerializedName("verified_id_card_number")
    public String verifiedIdCardNumber;
    @SerializedName("need_female_verify")
    public boolean needFemaleVerify;
    @SerializedName("message")
    public String message;
    @SerializedName("common_address_text")
    public String commonAddress;
    @SerializedName("common_address")
    public List<AddressInfo2> commonAddresses;
    @SerializedName("home_address")
    public AddressInfo2 homeAddress;
    @SerializedName("company_address")
    public AddressInfo2 companyAddress;
    /**
     * These four entries may be null. Only hasEnterpriseLevel checks for that; the plain getters
     * return the field as it is.
     */
    @SerializedName("enterprise_level")
    public AccountEntry enterpriseLevel;
    @SerializedName("ecology_level")
    public AccountEntry ecologyLevel;
    @SerializedName("svip_level")
    public AccountEntry svipLevel;
    @SerializedName("recommend")
    public AccountEntry recommend;
    @SerializedName("ecoin_balance")
    public String ecoinBalance;
    @SerializedName("cancel_rule_hidden")
    public boolean cancelRuleHidden;
    /**
     * Not mapped from JSON and not kept through Java serialization, so a deserialized profile
     * starts with null here.
     */
    public transient Object extraData;

    public static class PayTips implements Serializable {
        @SerializedName("default_tip")
        public String defaultTip;
        @SerializedName("self_tip")
        public String selfTip;
    }

    /**
     * A profile with a null or empty phone is invalid, whatever else it holds.
     */
    public boolean isValid() { return !TextUtils.isEmpty(phone); }
    /**
     * Either identifier is enough; both empty or null makes the profile incomplete.
     */
    public boolean isComplete() { return !TextUtils.isEmpty(userId) || !TextUtils.isEmpty(id); }
    public boolean isVerified() { return verifyStatus == 1; }
    public boolean needsFemaleVerify() { return needFemaleVerify; }
    /**
     * Needs both verifyStatus 1 and sex 2; for example, a verified profile with sex 1 or 0 gives
     * false.
     */
    public boolean isFemaleVerified() { return verifyStatus == 1 && sex == 2; }
    /**
     * Tests idCardNumber only for null, so even an empty string counts as loaded. A non-zero
     * verifyStatus also counts, so only a null number together with status 0 reads as not loaded.
     */
    public boolean isIdentityLoaded() { return idCardNumber != null || verifyStatus != 0; }
    public boolean isCompanyUser() { return companyUser; }
    public boolean isCancelRuleHidden() { return cancelRuleHidden; }
    public boolean isPersonalOnly() { return personalOnly; }
    public boolean isGuest() { return guest; }
    /**
     * True when either the account name or the balance is non-empty; both missing gives false.
     */
    public boolean hasAccountInfo() { return !TextUtils.isEmpty(accountName) || !TextUtils.isEmpty(balance); }
    /**
     * With a birthday set and an edit count of 0 this gives false; a count of 1 gives true, and an
     * empty or null birthday always gives true.
     */
    public boolean canModifyBirthday() { return TextUtils.isEmpty(birthday) || birthdayEditCount > 0; }
    /**
     * Delegates to AccountEntry.isValid, so an entry with neither a name nor an icon URL counts as
     * absent.
     */
    public boolean hasEnterpriseLevel() { return enterpriseLevel != null && enterpriseLevel.isValid(); }

    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getSex() { return sex; }
    public void setSex(int sex) { this.sex = sex; }
    public String getBackupPhone() { return backupPhone; }
    public void setBackupPhone(String backupPhone) { this.backupPhone = backupPhone; }
    public String getBalance() { return balance; }
    public void setBalance(String balance) { this.balance = balance; }
    public String getEcoins() { return ecoins; }
    public void setEcoins(String ecoins) { this.ecoins = ecoins; }
    public boolean getIsVip() { return isVip; }
    public void setIsVip(boolean isVip) { this.isVip = isVip; }
    /**
     * A null vipType comes back as an empty string, so callers get no null from this getter.
     */
    public String getviptype() { return vipType == null ? "" : vipType; }
    public boolean getIsMasterCard() { return isMasterCard; }
    public void setIsMasterCard(boolean isMasterCard) { this.isMasterCard = isMasterCard; }
    public boolean getIsAddtionalCard() { return isAdditionalCard; }
    public String getCommonAddress() { return commonAddress; }
    public void setCommonAddress(String commonAddress) { this.commonAddress = commonAddress; }
    public AddressInfo2 getHomeAddress() { return homeAddress; }
    public void setHomeAddress(AddressInfo2 homeAddress) { this.homeAddress = homeAddress; }
    public AddressInfo2 getCompanyAddress() { return companyAddress; }
    public void setCompanyAddress(AddressInfo2 companyAddress) { this.companyAddress = companyAddress; }
    public String getCompanyName() { return companyName; }
    public String getPersonalName() { return personalName; }
    public String getAccountName() { return accountName; }
    public String getRechargeBanner() { return rechargeBanner; }
    public String getCustomerLevelBanner() { return customerLevelBanner; }
    /**
     * Falls back to the numeric level as text when level_detail is absent; for example, level 3
     * gives "3".
     */
    public String getCustomerLevelDetail() { return customerLevelDetail == null ? String.valueOf(level) : customerLevelDetail; }
    public int getCompleteOrders() { return completeOrders; }
    public int getCallOrders() { return callOrders; }
    public AccountEntry getEnterpriseLevel() { return enterpriseLevel; }
    public AccountEntry getEcologyLevel() { return ecologyLevel; }
    public AccountEntry getSvipLevel() { return svipLevel; }
    public AccountEntry getRecommend() { return recommend; }

    /** Common address slot index (0 or 1), or null. */
    public AddressInfo2 getCommonAddress(int index) {
        // The index is bounds-checked, so a null list, a negative index or one past the end gives
        // null rather than throwing; with two stored addresses, index 2 returns null.
        return commonAddresses != null && index >= 0 && index < commonAddresses.size() ? commonAddresses.get(index) : null;
    }

    /**
     * Each threshold getter reads one field of levelRules, so when levelRules is missing all three
     * give 0.
     */
    public int getSILVER_LEVEL() { return levelRules != null ? levelRules.silver : 0; }
    public int getGOLDEN_LEVEL() { return levelRules != null ? levelRules.gold : 0; }
    public int getWHITE_GOLDEN_LEVEL() { return levelRules != null ? levelRules.platinum : 0; }

    public CustomLevel getCustomerLevel() {
        // The int level is turned into its decimal string so both overloads share one mapping;
        // level 4 becomes "4" and then WHITE_GOLDEN.
        return getCustomerLevel(String.valueOf(level));
    }

    /** "1" normal, "2" silver, "3" golden, "4" white golden; anything else DO_NOT_EXIT. */
    public CustomLevel getCustomerLevel(String level) {
        // equals is called on the literal, so a null argument falls through to DO_NOT_EXIT without
        // throwing; padded forms such as "01" also fall through.
        if ("1".equals(level)) return CustomLevel.NORMAL;
        if ("2".equals(level)) return CustomLevel.SILVER;
        if ("3".equals(level)) return CustomLevel.GOLDEN;
        if ("4".equals(level)) return CustomLevel.WHITE_GOLDEN;
        return CustomLevel.DO_NOT_EXIT;
    }
}
