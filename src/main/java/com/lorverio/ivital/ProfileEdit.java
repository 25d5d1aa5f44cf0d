package com.lorverio.ivital;

/**
 * The profile-edit screen under its other name: EditPatient, whose date field ProfileEdit.mDob
 * CurrentDatePickerFragment writes for type 1.
 */
public class ProfileEdit extends EditPatient {
}
