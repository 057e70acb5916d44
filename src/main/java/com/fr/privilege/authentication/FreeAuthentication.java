/*
 * Authentication that is marked as authenticated as soon as it is built, with an optional user
 * name, a set of authorities and no password.
 */
package com.fr.privilege.authentication;

import com.fr.general.GeneralUtils;
import com.fr.privilege.Authority;

@SuppressWarnings("serial")
public class FreeAuthentication extends AbstractCommonAuthentication {
	
    private static final long serialVersionUID = 5794585709061643035L;

    private String username = null;

    public FreeAuthentication(){
        // All constructors end in the two-argument one, so every instance starts authenticated,
        // and its user name is null unless one is passed.
        this( new Authority[0]);
    }

    public FreeAuthentication(Authority authority){
        this(new Authority[]{authority});
    }

    public FreeAuthentication(Authority[] authorities){
        this(null, authorities);
    }

    public FreeAuthentication(String username, Authority[] authorities){
        this.username = username;
        this.setAuthorities(authorities);
        this.setAuthenticated(true);
    }

    public String getPassWord() {
        return null;
    }

    public String getUserName() {        
        return username;
    }

    @Override
    public void setPrincipal(Object principal) {
        // The principal is stored in its string form and replaces the user name.
        this.username = GeneralUtils.objectToString(principal);
    }

}
