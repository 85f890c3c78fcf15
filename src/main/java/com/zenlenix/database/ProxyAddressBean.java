/*
 * Holds one proxy server entry, mapped as a greenDAO entity: host, port, optional username and
 * password, and an HTTP or SOCKS type. Once the bean is attached through __setDaoSession, delete,
 * refresh and update act on it through the cached DAO. A detached or deserialized bean has both
 * transient references null, so those calls throw DaoException. Equality treats null and empty
 * credentials as the same, and hashCode leaves the credentials out.
 */
package com.zenlenix.database;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenlenix.greendaogen.DaoSession;
import com.zenlenix.greendaogen.ProxyAddressBeanDao;

import java.io.Serializable;
import java.util.Objects;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.DaoException;

/**
 * 代理服务器信息
 */
@Keep
public class ProxyAddressBean implements Serializable, Cloneable
{
    private static final long serialVersionUID = 0L;
    /**
     * Compared in equals and hashed, so two beans with the same address but different ids are
     * unequal, and a null id matches only another null id.
     */
    private Long id;

    private String proxyIp;
    private int proxyPort;
    private String username;
    private String password;
    /**
     * Holds one of the Type constants: Http is 1 and Socks is 0.
     */
    @Type
    private int type;

    public ProxyAddressBean(Long id, String proxyIp, int proxyPort,
            String username, String password, int type)
    {
        this.id = id;
        this.proxyIp = proxyIp;
        this.proxyPort = proxyPort;
        this.username = username;
        this.password = password;
        this.type = type;
    }

    public ProxyAddressBean() {}

    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    public String getProxyIp()
    {
        return proxyIp;
    }

    public void setProxyIp(String proxyIp)
    {
        this.proxyIp = proxyIp;
    }

    public int getProxyPort()
    {
        return proxyPort;
    }

    public void setProxyPort(int proxyPort)
    {
        this.proxyPort = proxyPort;
    }

    public String getUsername()
    {
        return username;
    }

    public void setUsername(String user)
    {
        this.username = user;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    @Override
    @NonNull
    public String toString()
    {
        // Leaves out username and password; any type other than Http prints as Socks, so type 5
        // shows "Socks".
        return "ProxyAddressBean{" +
                "id=" + id + ", proxy='" + proxyIp + ':' + proxyPort + '\''
                + ", type=" + ((type == Type.Http) ? "Http" : "Socks")
                + '}';
    }

    /**
     * Makes a shallow field copy through Object.clone: the Strings are shared and so are the
     * transient DAO references, so a clone starts attached to the same DAO. The class implements
     * Cloneable, so the AssertionError branch is not reached.
     */
    @Override
    @NonNull
    public ProxyAddressBean clone()
    {
        try
        {
            return (ProxyAddressBean) super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new AssertionError();
        }
    }

    /**
     * Treats null and "" as equal, so a null username matches ""; other values are compared by
     * content.
     */
    private static boolean equalsString(@Nullable String s1, @Nullable String s2)
    {
        if (TextUtils.isEmpty(s1))
        {
            return TextUtils.isEmpty(s2);
        }
        return TextUtils.equals(s1, s2);
    }

    @Override
    public boolean equals(Object o)
    {

        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ProxyAddressBean that = (ProxyAddressBean) o;
        // proxyIp uses Objects.equals, unlike the credentials, so a null ip and an empty ip
        // differ.
        return proxyPort == that.proxyPort && type == that.type &&
                Objects.equals(id, that.id) && Objects.equals(proxyIp, that.proxyIp)
                && equalsString(username, that.username) &&
                equalsString(password, that.password);
    }

    @Override
    public int hashCode()
    {
        // Leaves out username and password; equal beans share id, ip, port and type, so they still
        // hash alike.
        return Objects.hash(id, proxyIp, proxyPort, type);
    }

    public @interface Type
    {
        int Http = 1;
        int Socks = 0;
    }

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ProxyAddressBeanDao myDao;

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession)
    {
        this.daoSession = daoSession;
        // A null session detaches the bean, after which delete, refresh and update throw.
        myDao = daoSession != null ? daoSession.getProxyAddressBeanDao() : null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete()
    {
        if (myDao == null)
        {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh()
    {
        if (myDao == null)
        {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update()
    {
        if (myDao == null)
        {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }
}
