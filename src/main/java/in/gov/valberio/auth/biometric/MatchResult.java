/*
 * Holds a comparison outcome whose error text stays null and score stays zero until they are set.
 */
package in.gov.valberio.auth.biometric;

/**
 * Result of compareTemplates. Native code fills the fields through JNI lookups by field name.
 */
public class MatchResult
{
    String errorString = null;

    int matchScore = 0;

    public String getErrorString()
    {
        return errorString;
    }

    public int getMatchScore()
    {
        return matchScore;
    }

}
