package com.server.auditor.ssh.client.synchronization.retrofit;

import com.google.gson.JsonObject;
import com.server.auditor.ssh.client.synchronization.api.models.SASettings;
import com.server.auditor.ssh.client.synchronization.api.models.changepassword.ChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.user.ChangeEmailModel;
import com.server.auditor.ssh.client.synchronization.api.models.user.User;
import com.server.auditor.ssh.client.synchronization.api.models.user.UserAuthModel;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

/**
 * The account server's endpoints. The account calls need the "Authorization" header of
 * RetrofitHelper's authorized interfaces; the sign-up and sign-in calls go without it.
 */
public interface SyncRestInterface {

    @POST("api/v4/signup/")
    Call<JsonObject> register(@Body User user);

    @POST("api/v4/signup/trial/")
    Call<JsonObject> registerForTrial(@Body User user, @Query("premium") boolean premiumProduct);

    /** {"result": true} while no account has the email. */
    @GET("api/v4/signup/check-username/")
    Call<JsonObject> checkUsername(@Query("email") String email);

    /** The API key, the salts and the account's profile; 487 asks for the two-factor code. */
    @POST("api/v4/login/")
    Call<JsonObject> login(@Body UserAuthModel auth);

    /** {"is_team_member": bool} for valid credentials. */
    @POST("api/v4/team/membership/")
    Call<JsonObject> checkTeamMembership(@Body UserAuthModel auth);

    @POST("api/v4/password-reset/")
    Call<JsonObject> resetPassword(@Query("email") String email);

    @POST("api/v4/account/verify-email/")
    Call<JsonObject> requestVerifyEmail();

    @PUT("api/v4/account/email/")
    Call<JsonObject> changeEmail(@Body ChangeEmailModel model);

    @PUT("api/v4/account/password/")
    Call<JsonObject> changePassword(@Body ChangePasswordModel model);

    @GET("api/v4/account/profile/")
    Call<JsonObject> getProfile();

    @PUT("api/v4/account/settings/")
    Call<JsonObject> putSettings(@Body SASettings settings);

    @POST("api/v4/logout/")
    Call<JsonObject> logout();

    /** Mails the team creation instructions to email. */
    @POST("api/v4/team/instructions/")
    Call<JsonObject> requestTeamCreationInstructions(@Query("email") String email);

    /**
     * The bulk sync: uploads the changed rows ("upload", "delete" by set) and answers with the
     * server ids of new items ("created") and the account's changes since "last_synced"
     * ("changed", "deleted", and "now" for the next sync).
     */
    @POST("api/v4/bulk/")
    Call<JsonObject> bulk(@Body JsonObject request);

    /** Deletes the account's connection history. */
    @DELETE("api/v4/history/")
    Call<JsonObject> deleteHistory();

    /** This device's push token for the account: {"push_token"}. */
    @PUT("api/v4/account/device/")
    Call<JsonObject> activateDevice(@Body JsonObject device);

    /** A store purchase for the account: {"store", "token", "sku"}. */
    @POST("api/v4/subscription/")
    Call<JsonObject> updateSubscription(@Body JsonObject purchase);
}
