// Stand-in for the app's backend, which can't be had: accounts (sign-up, e-mail verification, login,
// logout, passwords, profile, notification setting), states and countries, contact form.
package backend;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Map;

final class AccountApi {
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(Map<String, BackendServer.Api> m) {
        m.put("signup", AccountApi::signup);
        m.put("check_username_email", AccountApi::checkUsernameEmail);
        m.put("verify_email", AccountApi::verifyEmail);
        m.put("login", AccountApi::login);
        m.put("logout", AccountApi::logout);
        m.put("forgot_password", AccountApi::forgotPassword);
        m.put("reset_password", AccountApi::resetPassword);
        m.put("change_password", AccountApi::changePassword);
        m.put("get_user_profile", r -> withDetails(ok("Profile loaded."), r.s.profile(r.need())));
        m.put("profile_update", AccountApi::profileUpdate);
        m.put("notifications", AccountApi::notifications);
        m.put("states", r -> withDetails(ok(""), r.s.states));
        m.put("countries", r -> withDetails(ok(""), r.s.countries));
        m.put("contact_us", AccountApi::contactUs);
    }

    static JsonObject withDetails(JsonObject d, JsonElement details) {
        d.add("details", details);
        return d;
    }

    private static String code() { return String.format("%06d", RANDOM.nextInt(1000000)); }

    private static boolean validEmail(String e) { return e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"); }

    private static void checkFree(Store s, String username, String email, Store.User self) {
        Store.User n = s.byName(username), e = s.byEmail(email);
        if (n != null && n != self) throw fail("This username is already taken.");
        if (e != null && e != self) throw fail("This email is already registered.");
    }

    /** Sets state or country from the "state" / "country" field; the other one becomes "0". */
    private static void location(Req r, Store.User u) {
        String list = r.p.containsKey("state") ? "states" : "countries", key = list.equals("states") ? "state_id" : "country_id";
        String id = r.get(list.equals("states") ? "state" : "country");
        for (JsonElement e : list.equals("states") ? r.s.states : r.s.countries)
            if (e.getAsJsonObject().get(key).getAsString().equals(id)) {
                u.stateId = list.equals("states") ? id : "0";
                u.countryId = list.equals("states") ? "0" : id;
                return;
            }
        throw fail("Please select a state or a country.");
    }

    private static void picture(Req r, Store.User u) throws IOException {
        byte[] pic = r.files.get("profile_pic");
        if (pic == null) return;
        String name = r.fileNames.get("profile_pic"), ext = name.contains(".") ? name.substring(name.lastIndexOf('.')).toLowerCase() : ".jpg";
        String rel = "files/profile/" + u.id + "_" + System.currentTimeMillis() + (ext.matches("\\.[a-z0-9]{1,4}") ? ext : ".jpg");
        r.srv.save(r.srv.file(rel), pic);
        u.profileImage = rel;
    }

    private static void sendVerification(Req r, Store.User u) throws IOException {
        r.srv.mail(u.email, "Verify your email", "Hello " + Store.name(u) + ",\n\nyour verification code is " + u.verifyCode);
    }

    static JsonObject signup(Req r) throws IOException {
        Store s = r.s;
        boolean facebook = r.get("signup_type").equals("facebook");
        String username = r.get("username"), email = r.get("email"), password = r.get("password");
        if (r.get("first_name").isEmpty() || r.get("last_name").isEmpty()) throw fail("Please enter your first and last name.");
        if (username.isEmpty()) throw fail("Please enter a username.");
        if (!validEmail(email)) throw fail("Please enter a valid email.");
        if (!facebook && password.length() < 6) throw fail("The password needs at least 6 characters.");
        if (facebook && r.get("fb_id").isEmpty()) throw fail("The Facebook id is missing.");
        checkFree(s, username, email, null);
        Store.User u = new Store.User();
        location(r, u);
        u.id = s.next();
        u.userName = username;
        u.email = email;
        u.password = password;
        u.firstName = r.get("first_name");
        u.lastName = r.get("last_name");
        u.gender = r.get("gender");
        u.dob = r.get("date_of_birth").isEmpty() ? "0000-00-00" : r.get("date_of_birth");
        u.notification = r.get("notification").equals("no") ? "no" : "yes";
        u.loginType = facebook ? "facebook" : "normal";
        u.fbId = r.get("fb_id");
        u.verified = facebook;
        u.verifyCode = code();
        u.token = Store.token();
        u.deviceId = r.get("device_id");
        for (String o : r.get("outlets").split(","))
            if (s.outletById.containsKey(o.trim())) u.outlets.add(o.trim());
        picture(r, u);
        s.users.put(u.id, u);
        if (!facebook) sendVerification(r, u);
        return withDetails(ok(facebook ? "Thank you for signing up."
                : "Thank you for signing up. A verification code has been sent to " + email + "."), s.profile(u));
    }

    static JsonObject checkUsernameEmail(Req r) {
        if (r.get("username").isEmpty() || !validEmail(r.get("email"))) throw fail("Please enter a username and a valid email.");
        checkFree(r.s, r.get("username"), r.get("email"), null);
        return ok("The username and email are available.");
    }

    static JsonObject verifyEmail(Req r) {
        Store.User u = r.s.users.get(r.get("user_id"));
        if (u == null || !u.email.equalsIgnoreCase(r.get("email"))) u = r.s.byEmail(r.get("email"));
        if (u == null) throw fail("No account was found for this email.");
        if (!u.verifyCode.equals(r.get("verification_code"))) throw fail("The verification code is not valid.");
        u.verified = true;
        if (u.token == null) u.token = Store.token();
        return withDetails(ok("Your email has been verified."), r.s.profile(u));
    }

    /** Status 2 (Facebook user not signed up) and 3 (not verified) lead the app on, so a refused login is 0. */
    static JsonObject login(Req r) throws IOException {
        Store s = r.s;
        String email = r.get("email");
        Store.User u;
        if (r.get("login_type").equals("facebook")) {
            String fb = r.get("fb_id");
            if (fb.isEmpty()) throw new BackendServer.Reply("0", "The Facebook id is missing.");
            u = s.users.values().stream().filter(x -> x.fbId.equals(fb)).findFirst().orElse(s.byEmail(email));
            if (u == null) return BackendServer.data("2", "Please complete your sign up.");
            u.fbId = fb;
            u.fbLogins++;
            u.verified = true;
        } else {
            u = email.contains("@") ? s.byEmail(email) : s.byName(email);
            if (u == null || u.password.isEmpty() || !u.password.equals(r.get("password")))
                throw new BackendServer.Reply("0", "The email or password is not correct.");
            if (!u.verified) {
                sendVerification(r, u);
                JsonObject details = new JsonObject();
                Store.put(details, "email", u.email, "user_id", u.id);
                return withDetails(BackendServer.data("3", "Your email is not verified yet. Enter the code sent to " + u.email + "."), details);
            }
        }
        u.token = Store.token();
        u.deviceId = r.get("device_id");
        return withDetails(ok("Signed in successfully."), s.profile(u));
    }

    static JsonObject logout(Req r) {
        Store.User u = r.need();
        u.token = null;
        u.deviceId = "";
        return ok("Signed out successfully.");
    }

    static JsonObject forgotPassword(Req r) throws IOException {
        Store.User u = r.s.byEmail(r.get("email"));
        if (u == null) throw fail("No account was found for this email.");
        u.resetCode = code();
        r.srv.mail(u.email, "Reset your password", "Hello " + Store.name(u) + ",\n\nyour password reset code is " + u.resetCode);
        return ok("A reset code has been sent to " + u.email + ".");
    }

    static JsonObject resetPassword(Req r) {
        Store.User u = r.s.byEmail(r.get("email"));
        if (u == null || u.resetCode.isEmpty() || !u.resetCode.equals(r.get("reset_code"))) throw fail("The reset code is not valid.");
        if (r.get("password").length() < 6) throw fail("The password needs at least 6 characters.");
        u.password = r.get("password");
        u.resetCode = "";
        u.token = null;
        return ok("Your password has been reset. Please sign in.");
    }

    static JsonObject changePassword(Req r) {
        Store.User u = r.need();
        if (!u.password.equals(r.get("current_pass"))) throw fail("The current password is not correct.");
        if (r.get("new_pass").length() < 6) throw fail("The new password needs at least 6 characters.");
        u.password = r.get("new_pass");
        return ok("Your password has been changed.");
    }

    static JsonObject profileUpdate(Req r) throws IOException {
        Store.User u = r.need();
        String email = r.get("email");
        if (!validEmail(email)) throw fail("Please enter a valid email.");
        if (r.get("last_name").isEmpty()) throw fail("Please enter your last name.");
        checkFree(r.s, u.userName, email, u);
        location(r, u);
        u.email = email;
        u.lastName = r.get("last_name");
        u.gender = r.get("gender");
        if (!r.get("date_of_birth").isEmpty()) u.dob = r.get("date_of_birth");
        picture(r, u);
        return withDetails(ok("Your profile has been updated."), r.s.profile(u));
    }

    static JsonObject notifications(Req r) {
        Store.User u = r.need();
        if (r.get("action").equals("set")) {
            if (!r.get("notification").matches("yes|no")) throw fail("Unknown setting.");
            u.notification = r.get("notification");
            return ok("Your notification setting has been saved.");
        }
        JsonObject d = ok("");
        d.addProperty("notification_flag", u.notification);
        return d;
    }

    static JsonObject contactUs(Req r) throws IOException {
        String name = r.get("name"), email = r.get("email"), subject = r.text("subject"), message = r.text("message");
        if (name.isEmpty() || subject.isEmpty() || !validEmail(email)) throw fail("Please enter your name, a valid email and a subject.");
        r.srv.mail("support", "Contact: " + subject, "From: " + name + " <" + email + ">\n\n" + message);
        return ok("Thank you for contacting us. We will get back to you soon.");
    }
}
