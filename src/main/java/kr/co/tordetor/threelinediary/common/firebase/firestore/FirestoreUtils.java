/*
 * Adds no members; it inherits BaseFirestoreUtils's static Firestore parsers and its helper
 * accessor.
 */
package kr.co.tordetor.threelinediary.common.firebase.firestore;

public class FirestoreUtils extends BaseFirestoreUtils {

}
