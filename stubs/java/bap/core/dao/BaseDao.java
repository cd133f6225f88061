/* BAP 平台替身(stand-in for the BAP platform): 基于 Hibernate 当前会话的通用 DAO. */
package bap.core.dao;

import java.io.Serializable;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.query.Query;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Repository
@Transactional
@SuppressWarnings("rawtypes")
public class BaseDao {

	@Autowired
	private SessionFactory sessionFactory;

	private Session session() {
		return sessionFactory.getCurrentSession();
	}

	/**
	 * Hibernate 5.3 起不再接受 HQL 中旧式的 "?" 参数, 改写为 ?1、?2…
	 */
	private Query query(String hql, Object... params) {
		StringBuilder ordinal = new StringBuilder();
		int index = 0;
		for (char c : hql.toCharArray()) {
			ordinal.append(c);
			if (c == '?') {
				ordinal.append(++index);
			}
		}
		Query query = session().createQuery(ordinal.toString());
		for (int i = 0; i < params.length; i++) {
			query.setParameter(i + 1, params[i]);
		}
		return query;
	}

	public void save(Object entity) {
		session().save(entity);
	}

	public void update(Object entity) {
		session().update(entity);
	}

	public <T> T get(Class<T> entityClass, Serializable id) {
		return session().get(entityClass, id);
	}

	public <T> T load(Class<T> entityClass, Serializable id) {
		return session().load(entityClass, id);
	}

	/**
	 * 按主键删除, 返回删除的条数
	 */
	public int delete(Class<?> entityClass, Serializable[] ids) {
		int count = 0;
		for (Serializable id : ids) {
			Object entity = session().get(entityClass, id);
			if (entity != null) {
				session().delete(entity);
				count++;
			}
		}
		return count;
	}

	public List findByHql(String hql, Object... params) {
		return query(hql, params).list();
	}

	public Object getUniqueResultByHql(String hql, Object... params) {
		return query(hql, params).uniqueResult();
	}

	public int getCountByHql(String hql, Object... params) {
		return ((Number) query(hql, params).uniqueResult()).intValue();
	}

	public List pageByHql(String hql, int page, int pageSize, Object... params) {
		return query(hql, params).setFirstResult((page - 1) * pageSize).setMaxResults(pageSize).list();
	}
}
