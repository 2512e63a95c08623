/*
 * Holds one DAO per entity of the chat schema, all sharing one database and one identity scope
 * type. Each DAO gets its own copy of the configuration registered by DaoMaster, so entity caches
 * belong to this session. registerDao lets the base session find the DAO for an entity class, and
 * clear empties all three caches.
 */
package com.mirotec.client.database.im;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig conversationsDaoConfig;
    private final DaoConfig messagesDaoConfig;
    private final DaoConfig muteContactDaoConfig;

    private final ConversationsDao conversationsDao;
    private final MessagesDao messagesDao;
    private final MuteContactDao muteContactDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloned so that initIdentityScope sets up a cache for this session only instead of
        // changing the master's shared config.
        conversationsDaoConfig = daoConfigMap.get(ConversationsDao.class).clone();
        conversationsDaoConfig.initIdentityScope(type);

        messagesDaoConfig = daoConfigMap.get(MessagesDao.class).clone();
        messagesDaoConfig.initIdentityScope(type);

        muteContactDaoConfig = daoConfigMap.get(MuteContactDao.class).clone();
        muteContactDaoConfig.initIdentityScope(type);

        conversationsDao = new ConversationsDao(conversationsDaoConfig, this);
        messagesDao = new MessagesDao(messagesDaoConfig, this);
        muteContactDao = new MuteContactDao(muteContactDaoConfig, this);

        registerDao(Conversations.class, conversationsDao);
        registerDao(Messages.class, messagesDao);
        registerDao(MuteContact.class, muteContactDao);
    }
    
    /**
     * After clearing, later loads read fresh objects from the database instead of returning cached
     * ones; objects already held by callers are not changed.
     */
    public void clear() {
        conversationsDaoConfig.getIdentityScope().clear();
        messagesDaoConfig.getIdentityScope().clear();
        muteContactDaoConfig.getIdentityScope().clear();
    }

    public ConversationsDao getConversationsDao() {
        return conversationsDao;
    }

    public MessagesDao getMessagesDao() {
        return messagesDao;
    }

    public MuteContactDao getMuteContactDao(){
        return muteContactDao;
    }

}
