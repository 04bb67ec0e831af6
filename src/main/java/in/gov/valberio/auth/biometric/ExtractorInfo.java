/*
 * Declares no members, so its instances carry no state.
 */
package in.gov.valberio.auth.biometric;

public class ExtractorInfo
{
}
