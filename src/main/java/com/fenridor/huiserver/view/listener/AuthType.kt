/*
 * Models account security steps: each value is a verification channel (email or phone), an update
 * target (email, phone or password), or a pair of both. getFullAuthType combines a verification
 * type with an update target, isEmail picks which channel branch it uses, and nextType turns a
 * combined value back into its update step.
 */
package com.fenridor.huiserver.view.listener

enum class AuthType {
    VERIFY_EMAIL_UPDATE_EMAIL,
    VERIFY_PHONE_UPDATE_EMAIL,
    VERIFY_PHONE_UPDATE_PHONE,
    VERIFY_EMAIL_UPDATE_PHONE,
    VERIFY_EMAIL_UPDATE_PASSWORD,
    VERIFY_PHONE_UPDATE_PASSWORD,
    VERIFY_EMAIL,
    VERIFY_PHONE,
    UPDATE_EMAIL,
    UPDATE_PHONE;

    /**
     * The receiver picks the branch through isEmail and the argument picks the target, with null
     * meaning a password update; for example VERIFY_PHONE with UPDATE_EMAIL gives
     * VERIFY_PHONE_UPDATE_EMAIL, and with null gives VERIFY_PHONE_UPDATE_PASSWORD. Any other
     * argument, such as a VERIFY_* value, returns null.
     */
    fun getFullAuthType(updateAuthType: AuthType?): AuthType?{
        if(isEmail()){
            return when(updateAuthType){
                AuthType.UPDATE_EMAIL->VERIFY_EMAIL_UPDATE_EMAIL
                AuthType.UPDATE_PHONE->VERIFY_EMAIL_UPDATE_PHONE
                null->VERIFY_EMAIL_UPDATE_PASSWORD
                else->null
            }
        }
        return when(updateAuthType){
            AuthType.UPDATE_EMAIL->VERIFY_PHONE_UPDATE_EMAIL
            AuthType.UPDATE_PHONE->VERIFY_PHONE_UPDATE_PHONE
            null->VERIFY_PHONE_UPDATE_PASSWORD
            else->null
        }
    }

    /**
     * True for all eight VERIFY_* values and false only for UPDATE_EMAIL and UPDATE_PHONE.
     */
    fun isVerify(): Boolean {
        return when(this) {
            VERIFY_EMAIL -> true
            VERIFY_PHONE -> true
            VERIFY_PHONE_UPDATE_EMAIL -> true
            VERIFY_PHONE_UPDATE_PHONE -> true
            VERIFY_PHONE_UPDATE_PASSWORD -> true
            VERIFY_EMAIL_UPDATE_EMAIL -> true
            VERIFY_EMAIL_UPDATE_PHONE -> true
            VERIFY_EMAIL_UPDATE_PASSWORD -> true
            else -> false
        }
    }

    /**
     * UPDATE_EMAIL also counts as email, so calling getFullAuthType on it takes the email branch.
     */
    fun isEmail(): Boolean{
        return when(this){
            VERIFY_EMAIL -> true
            VERIFY_EMAIL_UPDATE_EMAIL -> true
            VERIFY_EMAIL_UPDATE_PHONE -> true
            VERIFY_EMAIL_UPDATE_PASSWORD->true
            UPDATE_EMAIL->true
            else->false
        }
    }

    /**
     * The password pairs and the plain values have no following update step, so they return null.
     */
    fun nextType(): AuthType?{
        return when(this){
            VERIFY_EMAIL_UPDATE_EMAIL->UPDATE_EMAIL
            VERIFY_PHONE_UPDATE_EMAIL->UPDATE_EMAIL
            VERIFY_EMAIL_UPDATE_PHONE->UPDATE_PHONE
            VERIFY_PHONE_UPDATE_PHONE->UPDATE_PHONE
            else->null
        }
    }
}
