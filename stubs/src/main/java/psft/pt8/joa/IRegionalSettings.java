// Stand-in for the PeopleSoft Java object adapter's regional settings of a session.
package psft.pt8.joa;

public interface IRegionalSettings {

	void setLanguageCd(String languageCd);
}
