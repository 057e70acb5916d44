/*
 * Holds the state every authentication shares: the granted authorities, the authenticated and root
 * flags, and a role list derived lazily from the authorities. Subclasses supply the principal and
 * credentials, which equals compares together with the authorities and the authenticated flag. The
 * role cache is filled on the first getRole call and dropped whenever the authorities are
 * replaced, so it always reflects the last setAuthorities.
 */
package com.fr.privilege.authentication;

import com.fr.general.ComparatorUtils;
import com.fr.privilege.Authentication;
import com.fr.privilege.PrivilegeManager;
import com.fr.stable.privilege.AuthorityBridge;

/**
 * Base authentication holding the granted authorities, the authenticated flag and a cached role list.
 */

@SuppressWarnings("serial")
public abstract class AbstractAuthentication implements Authentication{
	private static final long serialVersionUID = 1L;
    
    private AuthorityBridge[] authorities;

    private boolean authenticated = false;
    
    protected boolean isRoot = false;
    
    /**
     * Transient, so a deserialized instance works out its roles again on its next getRole call.
     */
    private transient String[] role;

    @Override
    public String[] getRole(){
        // Roles are computed once per authority set; a null result is not kept, so the next call
        // asks PrivilegeManager again.
        if(role==null){
            role = PrivilegeManager.getRoleFromAuthentication(this);
        }
    	return role;
    }
    
    @Override
	public void setAuthorities(AuthorityBridge[] authorities){
        this.authorities=authorities;
        // Clears the cached roles so the next getRole recomputes them from the new authorities.
        this.role=null;
    }

    @Override
	public AuthorityBridge[] getAuthorities() {
        // Never returns null; an unset authority array gives an empty one.
        if(authorities==null){
            return new AuthorityBridge[0];
        }
        // Hands back a copy of the array, so callers that overwrite its slots do not change this
        // object's authorities, although the elements themselves are shared.
        AuthorityBridge[] out = new AuthorityBridge[authorities.length];
        System.arraycopy(authorities, 0, out, 0, authorities.length);
        return out;
    }

    @Override
	public boolean isAuthenticated() {
        return this.authenticated;
    }

    @Override
	public void setAuthenticated(boolean isAuthenticated) {
      this.authenticated = isAuthenticated;  
    }
    
    @Override
	public boolean isRoot(){
    	return isRoot;
    }
    
    @Override
	public void setRoot(boolean isRoot){
    	this.isRoot = isRoot;
    }

    public boolean equals(Object o){
        if(!(o instanceof AbstractAuthentication)){
            return false;
        }
        // The root flag and the cached roles are not part of equality.
        return ComparatorUtils.equals(((AbstractAuthentication)o).authorities, this.authorities) &&
               ComparatorUtils.equals(((AbstractAuthentication)o).getCredentials(), this.getCredentials())
               && ComparatorUtils.equals(((AbstractAuthentication)o).getPrincipal(), this.getPrincipal())
               && ((AbstractAuthentication)o).authenticated == this.authenticated;
    }

    public String toString(){
        StringBuffer sb = new StringBuffer();
        sb.append(super.toString()).append(": ");
        sb.append("Principal: ").append(this.getPrincipal()).append("; ");
        // The password is never printed; only this placeholder appears.
        sb.append("Password: [PROTECTED]; ");
        sb.append("Authenticated: ").append(this.isAuthenticated()).append("; ");

        if(this.getAuthorities()!= null){
            sb.append("Granted Authorities: ");

            for(int i=0; i < this.getAuthorities().length; i++){
                if(i>0){
                    sb.append(", ");
                }
                sb.append(this.getAuthorities()[i].toString());
            }

        }else{
            sb.append("Not granted any authorities");
        }
        return sb.toString();
    }
}
