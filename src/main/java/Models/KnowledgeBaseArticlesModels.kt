package Models

/**
 * A knowledge-base search result. articleDescription holds the highlighted excerpt and articleLink
 * the address the article opens at.
 */
class KnowledgeBaseArticlesModels(
        val id: Int,
        val articleTitle: String,
        val articlePortalName: String,
        val articleDescription: String,
        val articleLink: String
)
